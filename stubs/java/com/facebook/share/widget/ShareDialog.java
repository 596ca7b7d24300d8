package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook SDK's share dialog: there is no Facebook app to hand the content to,
 * so show() only records the content in {@link #lastShown}; canShow() is always true.
 */
public class ShareDialog {
    /** The content most recently passed to show(), for tests to read. */
    public static SharePhotoContent lastShown;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(SharePhotoContent content) {
        lastShown = content;
    }
}
