/*
 * Hosts a RoundedWebView that loads the URL given to setUrl and shows its progress. Certain links
 * are handed to outside apps through ACTION_VIEW intents. Page file pickers are opened through the
 * Activity with request code 1102, and onActivityResult answers the stored callback. Closing with
 * the X button or Back calls the CfgIsdk.InterfaceExit_Topup hook and then clears it, and Back
 * also tears the web view down through destroyWebView.
 */
package com.garvitia.android.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.CfgIsdk;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;

public class WebViewViewController extends ViewController {

    private final String TAG = "Indo.WVVC";

    /**
     * Must be set before init, because init loads it directly.
     */
    private String mUrl;
    private RoundedWebView mWebView;
    private ProgressBar mProgressBar;
    private WebSettings mWebSettings;

    /**
     * The array callback serves Lollipop and later, and the single-Uri callback serves older
     * releases. Each is held until onActivityResult answers it, then set to null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mUploadMessage;

    public WebViewViewController(Activity aActivity ) {
        super(aActivity);
    }

    public void setUrl(String aUrl) {
        mUrl = aUrl;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "WrongViewCast"})
    public void init() {

        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate( R.layout.web_view_layout, null);

        ImageButton xButton = (ImageButton) mView.findViewById(R.id.x_button);
        xButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // The hook is nulled right after it is called, so a later Back press in
                    // onBackPressed does not call it again.
                    if( CfgIsdk.InterfaceExit_Topup != null ) {
                        CfgIsdk.InterfaceExit_Topup.onExitActivity();
                        CfgIsdk.InterfaceExit_Topup = null;
                    }
                    if (mNavigation != null) mNavigation.popViewController();
                } catch( Exception e ) {

                }
            }
        });

        mWebView = (RoundedWebView) mView.findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);

        mWebSettings = mWebView.getSettings();
        // Enables JavaScript, zoom with built-in controls and file access for the loaded page,
        // with the default cache mode.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // From KitKat up the view uses a hardware layer, below KitKat a software layer; the
        // mixed-content mode is only set from Lollipop.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mWebView.setWebViewClient( new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ILog.d(TAG, "page started: " + url);
                super.onPageStarted(view, url, favicon);
                // The progress bar is shown again at every page start, and onProgressChanged hides
                // it at 100.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ILog.d(TAG, "redirecting to: " + url);
                // Returning true keeps the WebView from loading the URL itself; false lets it load
                // normally.
                return handleUri(url);
            }

            boolean handleUri(String url) {
                try {
                    // Uses substring matches anywhere in the URL, so any URL containing "youtube"
                    // goes outside too. The "?target=external" marker is removed before the intent
                    // is built. If startActivity throws, for example when no app handles the
                    // intent, the method returns false and the WebView loads the URL itself.
                    if ( url.contains("market://") ||
                            url.contains("mailto:") ||
                            url.contains("play.google") ||
                            url.contains("tel:") ||
                            url.contains("vid:") ||
                            url.contains("youtube") ||
                            url.contains("sms:") ||
                            url.contains("whatsapp:") ||
                            url.contains("fb-messenger:") ||
                            url.contains("gojek:") ||
                            url.contains("instagram:") ||
                            url.contains("?target=external")) {

                        url = url.replace("?target=external", "");
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                } catch (Exception e) {

                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Logs the failure and shows a short toast; the progress bar is left as it was.
                ILog.e(TAG, "received error - code: " + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);
                Toast.makeText(mActivity.getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    mProgressBar.setProgress(progress);
                    // Hides the bar only at exactly 100.
                    if (progress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                } catch( Exception e ) {

                }
            }

            // These overloads carry no @Override. Each one stores the single-Uri callback and
            // opens an image-only chooser with request code 1102, which onActivityResult checks
            // for.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                ILog.d(TAG, "openFileChooser magic method");
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mActivity.startActivityForResult(Intent.createChooser(i,"File Chooser"), 1102);
            }

            // For Android 3.0+
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                ILog.d(TAG, "openFileChooser 3.0+");
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), 1102);

            }

            //For Android 4.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
                ILog.d(TAG, "openFileChooser 4.1");
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mActivity.startActivityForResult(Intent.createChooser(i,"File Chooser"), 1102);
            }

            // Any callback still pending is first answered with null, so the page is not left
            // waiting. Unlike the older overloads, this chooser accepts every MIME type, with no
            // extra initial intents.
            @Override

            //For Android 5.0+
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                try {
                    ILog.d(TAG, "onShowFileChooser 5.0+");
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = filePathCallback;
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("*/*");
                    Intent[] intentArray = new Intent[0];

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                    // Uses the same request code 1102 as the older overloads, so onActivityResult
                    // handles both paths.
                    mActivity.startActivityForResult(chooserIntent, 1102);
                } catch( Exception e ) {

                }

                // Returning true means the callback in mFilePathCallback will be answered later, in
                // onActivityResult.
                return true;
            }
        });

        // Timers are resumed before loading, since the page's JavaScript timers do not run while
        // they are paused.
        mWebView.resumeTimers();
        mWebView.loadUrl(mUrl);

        resize();
    }

    private void resize() {
    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        resize();
    }

    /**
     * Handles only request code 1102 and answers whichever callback matches the platform level.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent intent ) {

        Uri uri = null;

        try {
            if (requestCode == 1102) {
                ILog.d(TAG, "onActivityResult: RC_FILECHOOSER. RESULT = " + resultCode + ", intent = " + intent);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Uri[] results = null;
                    //Check if response is positive
                    if (resultCode == Activity.RESULT_OK) {
                        if (mFilePathCallback == null) {
                            return;
                        }
                        if (intent != null) {
                            String dataString = intent.getDataString();
                            if (dataString != null) {
                                // Only the intent's single data URI is read; a pick of more than
                                // one item yields at most one entry.
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }

                    ILog.d(TAG, "results: " + results);

                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;

                } else {

                    // A missing callback skips this branch; a canceled pick or a null intent
                    // delivers a null Uri.
                    if (mUploadMessage != null) {
                        if (intent != null) {
                            if( resultCode == Activity.RESULT_OK )
                                uri = intent.getData();
                        }

                        ILog.d(TAG, "results: " + uri);

                        mUploadMessage.onReceiveValue(uri);
                        mUploadMessage = null;
                    }
                }
            }
        } catch( Exception e ) {

        }
    }

    /**
     * Runs the base handling first, then tears down the web view, then calls the exit hook once.
     * Returning true reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {

        super.onBackPressed();

        destroyWebView();

        if( CfgIsdk.InterfaceExit_Topup != null ) {
            try {
                CfgIsdk.InterfaceExit_Topup.onExitActivity();
                CfgIsdk.InterfaceExit_Topup = null;
            } catch( Exception e ) {

            }
        }

        return true;
    }

    /**
     * Detaches the views, clears history and cache, and loads a blank page before pausing. The
     * view is destroyed only on Jelly Bean MR1 and later. mWebView is null afterwards, so init
     * must run again before the web view is used.
     */
    public void destroyWebView() {

        try {
            mView.removeAllViews();
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.loadUrl("about:blank");
            mWebView.onPause();
            mWebView.removeAllViews();
            mWebView.destroyDrawingCache();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mWebView.destroy();
            }

            mWebView = null;
        } catch( Exception e ) {

        }

    }
}
