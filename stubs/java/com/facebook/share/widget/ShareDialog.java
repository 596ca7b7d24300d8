package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook SDK's share dialog: it can show only where the Facebook app
 * (com.facebook.katana) is installed, and show() records the content in {@link #lastShown}.
 */
public class ShareDialog {
    /** The content most recently passed to show(), for tests to read. */
    public static SharePhotoContent lastShown;
    private static Context sContext;

    public ShareDialog(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    public static boolean canShow(Class<?> contentType) {
        try {
            sContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    public void show(SharePhotoContent content) {
        lastShown = content;
    }
}
