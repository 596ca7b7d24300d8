/*
 * Opens and closes a web page screen from static calls. Each call posts a message to a handler.
 * Showing starts AxonWebViewActivity with the URL and a button flag packed in a nested Bundle.
 * Closing sends a broadcast with a fixed action for a receiver elsewhere.
 */
package com.garneto.axonlib.jni;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.webview.AxonWebViewActivity;

public class AxonWebViewHelper {
	public static final int SHOW_WEBVIEW = 1;
	public static final int CLOSE_WEBVIEW = 2;

	/**
	 * Created in the static initializer, so it binds to the Looper of the thread that first loads
	 * this class.
	 */
	static Handler sHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_WEBVIEW:
				_showWebView(msg);
				break;
			case CLOSE_WEBVIEW:
				_closeWebView();
				break;
			default:
				break;
			}
		}
	};

	public static void init() {

	}

	public void onResume() {

	}

	public void onPause() {
	}

	public static void showWebView(String url, int showBtns) {
		Message msg = new Message();
		msg.what = SHOW_WEBVIEW;

		Bundle data = new Bundle();
		data.putString("url", url);
		data.putInt("showBtns", showBtns);
		msg.setData(data);

		sHandler.sendMessage(msg);
	}

	/**
	 * Any positive showBtns turns the buttons on; 0, negative or missing (-1) turns them off. An
	 * empty URL starts nothing.
	 */
	private static void _showWebView(Message msg) {
		Intent intent = new Intent(AxonBaseActivity.gContext, AxonWebViewActivity.class);

		Bundle data = msg.getData();
		String url = data.getString("url", "");
		int showBtns = data.getInt("showBtns", -1);

		boolean showSwitchBtns = false;
		if (showBtns > 0) {
			showSwitchBtns = true;
		}

		if (!TextUtils.isEmpty(url)) {
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putBoolean("showBtns", showSwitchBtns);
			intent.putExtra("bundle", bundle);

			AxonBaseActivity.gContext.startActivity(intent);
		}
	}

	public static void closeWebView() {
		sHandler.sendEmptyMessage(CLOSE_WEBVIEW);
	}

	/**
	 * The activity is reached only through this broadcast action, so nothing closes if no receiver
	 * is registered for it.
	 */
	private static void _closeWebView() {
		Intent it = new Intent();
		it.setAction("AXON_CLOSE_WEBVIEW");
		AxonBaseActivity.gContext.sendBroadcast(it);
	}
}
