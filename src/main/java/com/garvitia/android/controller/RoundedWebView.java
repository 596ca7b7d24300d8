package com.garvitia.android.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that web_view_layout inflates for WebViewViewController.
 */
public class RoundedWebView extends WebView {

	public RoundedWebView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}
}
