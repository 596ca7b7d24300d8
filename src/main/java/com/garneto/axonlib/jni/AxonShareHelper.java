/*
 * Bridges native share requests to the JShare SDK or to a direct system send intent, and reports
 * each outcome back to native code. Native code calls shareWith, which packs the arguments into a
 * ShareInfo and posts it to sHandler. The handler's thread then runs _shareWith, which checks that
 * a matching app is installed and dispatches by type. Outcomes from the JShare listener and
 * outcomes decided locally all go through sharedResult, which runs nativeSharedResultCallback on
 * the GL thread. initInApplication initializes the SDK, and init creates the listener that later
 * share calls pass along.
 */
package com.garneto.axonlib.jni;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.base.AxonBaseActivity;

import java.io.File;
import java.util.HashMap;

/**
 * 分享
 */
public class AxonShareHelper {
    /**
     * Created once by _init and handed to each JShareInterface.share call; it stays null until
     * init has run.
     */
    private PlatActionListener mPlatActionListener;

    /**
     * Carries one request's arguments from shareWith to the handler as Message.obj; type selects
     * the branch taken in _shareWith.
     */
    static class ShareInfo {
        public String platform;
        public String title;
        public String txtContent;
        public String imagePath;
        public String url;
        public int type;

        public ShareInfo(String _platform, int _type, String _title, String _txtcontent, String _imagepath, String _url) {
            platform = _platform;
            title = _title;
            txtContent = _txtcontent;
            imagePath = _imagepath;
            url = _url;
            type = _type;
        }
    }


    //static implementation
    public static AxonShareHelper sInstance;
    /**
     * Lazily creates the single instance on first call; the handler, the native entry point and
     * the listener all route through it.
     */
    public static AxonShareHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AxonShareHelper();
        }
        return sInstance;
    }

    public static void initInApplication(Application app) {
        LogUtils.e("share initInApplication");
        try{
            // Any exception from SDK initialization is only logged, so application startup
            // continues without the SDK ready.
            JShareInterface.init(app);
        } catch (Exception e) {
            LogUtils.e("初始化jshare 出错了");
        }
    }

    public static void init() {
        getInstance()._init();
    }
    // share requests are handled on the handler's thread
    static Handler sHandler = new Handler() {
        public void handleMessage(Message msg) {
            AxonShareHelper.getInstance()._shareWith(msg);
        }
    };

    private void _init() {
        // The guard makes repeated init calls keep the first listener instead of replacing it.
        if (mPlatActionListener == null) {
            mPlatActionListener = new PlatActionListener() {
                @Override
                public void onError(Platform platform, int i, int i1, Throwable throwable) {
                    LogUtils.e("onError");
                    // A null platform maps to an empty name so the native callback still receives
                    // a string.
                    String _platform = (platform == null) ? "" : platform.getName();
                    sharedResult(_platform,"error");
                    if (throwable != null) {
                        LogUtils.e(throwable.getMessage());
                    } else {
                        LogUtils.e("扒该啦");
                    }
                }

                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    LogUtils.e("onComplete");
                    String _platform = (platform == null) ? "" : platform.getName();
                    sharedResult(_platform,"complete");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    LogUtils.e("onCancel");
                    String _platform = (platform == null) ? "" : platform.getName();
                    sharedResult(_platform,"cancel");
                }
            };
        }
    }

    private void _shareWith(Message msg) {
        ShareInfo info = (ShareInfo)msg.obj;
        // A message without a ShareInfo is reported with "error" as both the platform and the
        // result.
        if (info == null) {
            sharedResult("error", "error");
            return;
        }
        LogUtils.e(String.format("_shareWith:%d %s %s %s %s %s",info.type, info.platform, info.title, info.txtContent, info.imagePath, info.url));

        //判断platform是否存在
        boolean exist = false;
        // Matching is by lowercase substring, so "WechatMoments" becomes "wechatmoments", contains
        // "wechat", and checks the same package as "Wechat". A name matching none of the three
        // literals leaves exist false.
        if(info.platform.toLowerCase().contains("qq")) {
            String qq_pkg = "com.tencent.mobileqq";
            exist = AxonUtils.isAppInstalled(qq_pkg);
        } else if(info.platform.toLowerCase().contains("wechat")) {
            String wechat_pkg = "com.tencent.mm";
            exist = AxonUtils.isAppInstalled(wechat_pkg);
        } else if(info.platform.toLowerCase().contains("sina")) {
            String weibo_pkg = "com.sina.weibo";
            exist = AxonUtils.isAppInstalled(weibo_pkg);
        }
        // A missing app or an unrecognized platform name ends here with result "app未安装" and no
        // share attempt.
        if (!exist) {
            sharedResult(info.platform, "app未安装");
            return;
        }

        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(info.title);
        // A type outside the three cases leaves the switch with no share and no result reported.
        switch (info.type) {
            case AxonHelperConstant.Share.TEXT: {
                LogUtils.e("AxonHelperConstant.Share.TEXT====================");
                shareParams.setTitle(info.title);
                shareParams.setText(info.txtContent);
                shareParams.setShareType(1);
                JShareInterface.share(info.platform, shareParams, mPlatActionListener);
            }
            break;
            case AxonHelperConstant.Share.IMAGE: {
                // Only the exact, case-sensitive "SinaWeibo" takes the SDK path. "sinaweibo"
                // passes the install check above but reaches shareImageInChat, matches no target
                // there and reports "error".
                if(info.platform.equals("SinaWeibo"))   shareImageInPublic(info, shareParams);
                else shareImageInChat(info);

            }
            break;
            case AxonHelperConstant.Share.URL: {
                LogUtils.e("AxonHelperConstant.Share.URL==================");
                shareParams.setTitle(info.title);
                shareParams.setText(info.txtContent);
                shareParams.setShareType(3);
                shareParams.setUrl(info.url);
                shareParams.setImagePath(info.imagePath);
                JShareInterface.share(info.platform, shareParams, mPlatActionListener);
            }
            break;
        }
    }

    // 图片直接通过系统分享发送到QQ、微信或朋友圈
    private void shareImageInChat(ShareInfo info) {
        String packageName = "";
        String className = "";
        // The "qq" test is a substring match, while the two "wechat" targets need an exact
        // case-insensitive name.
        if (info.platform.toLowerCase().contains("qq")) {
            packageName = "com.tencent.mobileqq";
            className = "com.tencent.mobileqq.activity.JumpActivity";
        } else if (info.platform.equalsIgnoreCase("wechatmoments")) {
            packageName = "com.tencent.mm";
            className = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
        } else if (info.platform.equalsIgnoreCase("wechat")) {
            packageName = "com.tencent.mm";
            className = "com.tencent.mm.ui.tools.ShareImgUI";
        }
        // An empty package name means no target activity was chosen, so direct image sending is
        // not supported for this platform.
        if (packageName.equals("")) {
            sharedResult(info.platform, "error");
            return;
        }
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            // Builds a file URI straight from imagePath; the path is not checked for existence
            // here.
            Uri contentUri = Uri.fromFile(new File(info.imagePath));
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            share.setComponent(new ComponentName(packageName, className));
            // Starting the activity is reported as "complete" at once, so the user's actual send
            // is not observed. Any exception, such as no matching activity, becomes "error".
            AxonBaseActivity.gActivity.startActivity(share);
            sharedResult(info.platform, "complete");
        } catch (Exception e) {
            sharedResult(info.platform, "error");
        }
    }


    private void shareImageInPublic(ShareInfo info, ShareParams shareParams) {
        File image = new File(info.imagePath);
        // Whether the file exists is only logged; the share goes ahead either way.
        LogUtils.e("AxonHelperConstant.Share.IMAGE==================" + image.exists());
        shareParams.setUrl(info.url);
        shareParams.setImagePath(info.imagePath);
        shareParams.setText(info.txtContent);
        shareParams.setShareType(2);
        JShareInterface.share(info.platform, shareParams, mPlatActionListener);

    }

    // jni interface
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /*
    type: 1 文本, 2 图片, 3 链接
     */
    public static void shareWith(int type, String platform, String title, String txt, String imagPath, String url) {
        LogUtils.e(String.format("shareWith: %d %s %s %s %s %s",type, platform, title, txt, imagPath, url));

        // Posting to sHandler returns immediately, and the result reaches native code later
        // through nativeSharedResultCallback.
        Message msg = new Message();
        msg.obj = new ShareInfo(platform, type, title, txt, imagPath, url);
        sHandler.sendMessage(msg);
    }


    /**
     * Results from the listener and from local checks are all delivered on the GL thread of
     * gActivity, so native code receives them there. gActivity must be set before any result is
     * sent.
     */
    public void sharedResult(final String platform, final String result) {
        AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSharedResultCallback(platform, result);
            }
        });
    }

    //结果回调：平台，结果： complete, error, cancel, app未安装
    public static native void nativeSharedResultCallback(String platform, String result);

}
