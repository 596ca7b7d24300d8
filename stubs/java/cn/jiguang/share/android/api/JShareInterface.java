package cn.jiguang.share.android.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for JShare: hands the text, URL or image to the platform's app with an ACTION_SEND
 * intent and tells the listener onComplete once the intent starts, onError when no app handles it.
 */
public class JShareInterface {
    private static final int ACTION_SHARE = 9;
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Unlike JShare, which shares through each platform's own SDK and reports that platform's
     * result, this only starts a send intent and calls onComplete at once; onError always gets
     * error code 0.
     */
    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        Platform platform = new Platform(platformName);
        Intent intent = new Intent(Intent.ACTION_SEND);
        String name = platformName.toLowerCase();
        if (name.contains("qq")) {
            intent.setPackage("com.tencent.mobileqq");
        } else if (name.contains("wechat")) {
            intent.setPackage("com.tencent.mm");
        } else if (name.contains("sina")) {
            intent.setPackage("com.sina.weibo");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        String text = params.text;
        if (params.shareType == 3 && params.url != null) {
            text = (text == null || text.isEmpty()) ? params.url : text + " " + params.url;
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (params.shareType == 2 && params.imagePath != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
        } else {
            intent.setType("text/plain");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (sContext == null || intent.resolveActivity(sContext.getPackageManager()) == null) {
                throw new ActivityNotFoundException("No app handles sharing to " + platformName);
            }
            sContext.startActivity(intent);
            listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        } catch (ActivityNotFoundException e) {
            listener.onError(platform, ACTION_SHARE, 0, e);
        }
    }
}
