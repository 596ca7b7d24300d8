package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * Base of every screen shown by a NavigationController. A subclass builds mView in init(); the
 * navigation controller then adds it to its root and calls the hooks below.
 */
public class ViewController {

	protected Activity mActivity;
	protected FrameLayout mView;
	protected NavigationController mNavigation;

	public ViewController(Activity aActivity) {
		mActivity = aActivity;
	}

	public void init() {
	}

	public FrameLayout getView() {
		return mView;
	}

	public void setNavigationController(NavigationController aNavigation) {
		mNavigation = aNavigation;
	}

	public void onPush() {
	}

	public void onPop() {
	}

	public void onPutFront() {
	}

	public void onPutBehind() {
	}

	public void onConfigurationChanged(Configuration aNewConfig) {
	}

	public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
	}

	/**
	 * Leaves this screen; the back press always counts as handled.
	 */
	public boolean onBackPressed() {
		if (mNavigation != null) {
			mNavigation.popViewController();
		}
		return true;
	}

	public void hideKeyboard() {
		View focus = mActivity.getCurrentFocus();
		if (focus == null) {
			focus = mView;
		}
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
