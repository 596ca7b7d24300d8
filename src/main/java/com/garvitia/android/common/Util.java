/*
 * Stateless static helpers: a permission check and a storage-permission request, dp-to-pixel
 * conversion, a test of whether a server answer can be used, and saving and loading images as PNG
 * files in the app's private directory "imageDir". Each call works only from its arguments and the
 * Context.
 */
package com.garvitia.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.garvitia.android.R;

import java.io.File;
import java.io.FileOutputStream;

public class Util {
    private static final String TAG = "Indo.Util";

    public static boolean isPermissionGranted(Context aContext, String aPermission) {
        return ContextCompat.checkSelfPermission(aContext, aPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for write and read access together; the answer arrives in the activity's
     * onRequestPermissionsResult under aRequestCode.
     */
    public static void askingForStoragePermissions(Activity aActivity, int aRequestCode) {
        ActivityCompat.requestPermissions(aActivity, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, aRequestCode);
    }

    public static int dpToPx(Context aContext, int aDp) {
        // Scales by the screen density and rounds to the nearest pixel; e.g. density 2.0 turns 24
        // dp into 48 px, density 1.5 turns 5 dp into 7.5 and then 8 px.
        return Math.round(aDp * aContext.getResources().getDisplayMetrics().density);
    }

    // null when the response can be used, else the message to show
    public static String validateResponse(Context aContext, int aStatusCode, byte[] aResponse) {
        // Any status outside 200 to 299, or a null or empty body, fails; e.g. 204 with an empty
        // body fails, and so does 301 with a body.
        if (aStatusCode < 200 || aStatusCode >= 300 || aResponse == null || aResponse.length == 0) {
            ILog.d(TAG, "validateResponse - status: " + aStatusCode);
            return aContext.getString(R.string.connection_failed);
        }
        return null;
    }

    public static String getFileNameFromUrl(String aUrl) {
        // Everything after the last slash: "img/icons/a.png" gives "a.png", and a string with no
        // slash is returned whole, since lastIndexOf gives -1.
        return aUrl.substring(aUrl.lastIndexOf('/') + 1);
    }

    private static File getImageFile(Context aContext, String aFilename) {
        // Both loading and saving go through this, so saved images are found again by the same
        // bare file name.
        return new File(aContext.getDir("imageDir", Context.MODE_PRIVATE), aFilename);
    }

    public static Bitmap loadImageFromStorage(Context aContext, String aFilename) {
        File file = getImageFile(aContext, aFilename);
        // An empty name or a missing file gives null instead of a decode attempt.
        if (aFilename.isEmpty() || !file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static void saveToInternalStorage(Context aContext, String aFilename, Bitmap aImage) {
        if (aImage == null || aFilename.isEmpty()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getImageFile(aContext, aFilename))) {
            // PNG keeps the image lossless.
            aImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write is only logged; the caller gets no sign of it.
            ILog.e(TAG, "saveToInternalStorage failed: " + e);
        }
    }
}
