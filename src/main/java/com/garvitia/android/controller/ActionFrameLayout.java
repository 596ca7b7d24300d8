package com.garvitia.android.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that holds the SDK's overlays (screens, loading, popups and the floating action) on top
 * of the host's own views.
 */
public class ActionFrameLayout extends FrameLayout {

	public ActionFrameLayout(Context aContext) {
		super(aContext);
	}

	public ActionFrameLayout(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}
}
