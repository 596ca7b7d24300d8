package com.garneto.axonlib.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.LogUtils;

import java.io.File;

/**
 * Picks a photo from the album or the camera and asks the system's crop activity to cut it into
 * AxonHelperConstant.ImageConst.TEMP_CROP_FILEPATH. Each step answers in the activity's
 * onActivityResult with the request code below.
 */
public class AxonImageCropper {
	public static final int REQUEST_CODE_ALBUM = 3001;
	public static final int REQUEST_CODE_CAMERA = 3002;
	public static final int REQUEST_CODE_CROP = 3003;

	/**
	 * Where the camera puts its photo, set by fromCamera.
	 */
	public static Uri imageUri;

	public static void fromAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
	}

	/**
	 * The photo goes to a new entry of the media store, so the camera app can write it.
	 */
	public static void fromCamera(Activity activity) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "axon_camera_image.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * Asks for a width x height cut of uri, written to TEMP_CROP_FILEPATH.
	 */
	public static void requestCrop(Activity activity, Uri uri, int width, int height) {
		File output = new File(AxonHelperConstant.ImageConst.TEMP_CROP_FILEPATH);
		if (output.exists()) {
			output.delete();
		}

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * The cropped image at width x height, or null when there is none or it cannot be decoded.
	 */
	public static Bitmap readImage(Activity activity, int width, int height) {
		File file = new File(AxonHelperConstant.ImageConst.TEMP_CROP_FILEPATH);
		if (!file.isFile()) {
			LogUtils.d("no cropped image " + file);
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return null;
		}
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}
}
