/*
 * Builds the whole screen in onCreate and keeps no other state beyond the WebView and a close
 * receiver. onCreate reads the "bundle" extra, lays out an optional button bar over a
 * JavaScript-enabled WebView, loads the url and registers the receiver. Back, from the bar or the
 * device key, walks the page history. The Close button, the device key with no history left and
 * the broadcast all end in finish(). onDestroy unregisters the receiver and destroys the WebView.
 */
package com.garneto.axonlib.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garneto.axonlib.LogUtils;

/**
 * Shows the page "url" of the "bundle" extra. With "showBtns" a bar of back, forward and close
 * buttons sits above it. The "AXON_CLOSE_WEBVIEW" broadcast closes it.
 */
public class AxonWebViewActivity extends Activity {
	/**
	 * Action of the close broadcast; from Android 13 on the receiver is registered as not
	 * exported, so there only this app can send it.
	 */
	public static final String ACTION_CLOSE_WEBVIEW = "AXON_CLOSE_WEBVIEW";

	private WebView mWebView;

	/**
	 * Its only action is finish(), so the broadcast closes the page just as the Close button does;
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both values come from the nested "bundle" extra, not from top-level intent extras.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		String url = bundle.getString("url");
		boolean showBtns = bundle.getBoolean("showBtns");
		LogUtils.d("webview " + url + " showBtns " + showBtns);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		if (showBtns) {
			LinearLayout bar = new LinearLayout(this);
			bar.setOrientation(LinearLayout.HORIZONTAL);
			bar.addView(makeButton("Back", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without page history the Back button does nothing; it never closes the
					// activity, unlike the device back key.
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					}
				}
			}));
			bar.addView(makeButton("Forward", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWebView.canGoForward()) {
						mWebView.goForward();
					}
				}
			}));
			bar.addView(makeButton("Close", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}));
			root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// Assigned after the bar's listeners are created; they read mWebView only when clicked, by
		// which time it is set.
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view, not in a browser.
		mWebView.setWebViewClient(new WebViewClient());
		// Height 0 with weight 1 lets the page take all the height the button bar leaves.
		root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		setContentView(root);
		mWebView.loadUrl(url);

		IntentFilter filter = new IntentFilter(ACTION_CLOSE_WEBVIEW);
		// From Android 13 a receiver of app broadcasts must say whether other apps may send to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mCloseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mCloseReceiver, filter);
		}
	}

	private Button makeButton(String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	/**
	 * The device back key walks the page history first and closes the activity only when there is
	 * none left.
	 */
	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(mCloseReceiver);
		mWebView.destroy();
		super.onDestroy();
	}
}
