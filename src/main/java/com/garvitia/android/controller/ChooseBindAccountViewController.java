/*
 * Shows the account-binding choices and starts the chosen binding. Each channel button first
 * checks that channel's stored bound flag and shows a status popup when it is already bound.
 * Otherwise Facebook and Google show loading and pass this object to AccountManager, whose result
 * comes back through onRequestComplete. Garvitia instead pushes a create-account screen in bind
 * mode. resize fits the frame to the screen, both at init and on a configuration change.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.listener.RequestListener;

/**
 * Bind screen offering Garvitia, Facebook and Google binding, with a separate landscape layout.
 */
public class ChooseBindAccountViewController extends ViewController implements RequestListener {
	
	private final String TAG = "Indo.BAVC";

	public ChooseBindAccountViewController(Activity aActivity) {
		super(aActivity);
	}

	@Override
	public void init() {

		int layout = R.layout.choose_bind_account_layout;
		// The layout is chosen once here; onConfigurationChanged does not re-inflate it.
		if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layout = R.layout.choose_bind_account_layout_lsc;
		}
		mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(layout ,null);
		ImageButton xButton = (ImageButton) mView.findViewById(R.id.x_button);
		xButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNavigation != null)
					mNavigation.popViewController();
			}
		});
		ImageButton garvitiaButton = (ImageButton) mView.
				findViewById(R.id.garvitia_bind_button);
		garvitiaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An already bound channel only shows a status popup; Garvitia binding opens the
				// create-account screen in bind mode rather than calling AccountManager.
				if (!SharedPreferencesManager.getInstance(mActivity).isLastUserBoundWithGarvitia()) {
					CreateGarvitiaViewController createView = new
							CreateGarvitiaViewController(mActivity);
					createView.setIsBindAccountMode(true);
					createView.init();
					mNavigation.pushViewController(createView);
				} else {
					mNavigation.showStatusPopup(mActivity.getString(R.string.account_has_been_bound),
							null);
				}
			}
		});
		ImageButton facebookButton = (ImageButton) mView.
				findViewById(R.id.facebook_bind_button);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SharedPreferencesManager.getInstance(mActivity).isLastUserBoundWithFacebook()) {
					mNavigation.showLoading();
					AccountManager.getInstance().doBindWithFacebook(mActivity,
							ChooseBindAccountViewController.this);
				} else {
					mNavigation.showStatusPopup(mActivity.getString(
							R.string.account_has_been_bound_to_facebook),
							null);
				}
			}
		});

		ImageButton googleButton = (ImageButton) mView.
				findViewById(R.id.google_bind_button);
		googleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SharedPreferencesManager.getInstance(mActivity).isLastUserBoundWithGoogle()) {
					mNavigation.showLoading();
					AccountManager.getInstance().doBindWithGoogle(mActivity,
							ChooseBindAccountViewController.this);
				} else {
					mNavigation.showStatusPopup(mActivity.getString(
							R.string.account_has_been_bound_to_google),
							null);
				}
			}
		});

		resize();

	}

	/**
	 * Closes the loading shown by the Facebook or Google button. Only error code 1 counts as
	 * success: its popup's callback dismisses the whole view, while any other code shows the given
	 * message and leaves the screen open.
	 */
	@Override
	public void onRequestComplete(int aErrorCode, final String aMessage) {
		mNavigation.closeLoading();
		if (aErrorCode == 1) {
			mNavigation.showStatusPopup(mActivity.getString(R.string.account_binding_successful),
					new PopupViewListener() {
						@Override
						public void onCallback() {
							mNavigation.dismissView();
						}
					});
		} else {
			mNavigation.showStatusPopup(aMessage, null);
		}
	}

	/**
	 * Caps the frame at the screen height minus two fab_margin values, otherwise using its
	 * designed height, and changes the existing LayoutParams in place. Example: a 1080 px tall
	 * screen with a 16 px margin gives 1048, so a 1200 px frame is set to 1048 and a 900 px one
	 * keeps 900.
	 */
	private void resize() {
		final DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		FrameLayout frame = (FrameLayout) mView.findViewById(R.id.choose_login_channel_frame);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.
				getLayoutParams();

		int vHeight = Math.round(mActivity.getResources().
				getDimension(R.dimen.choose_bind_account_frame_height));
		int tHeight = metrics.heightPixels - (
				Math.round(mActivity.getResources().
						getDimension(R.dimen.fab_margin)) * 2);

		ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);
		if (vHeight > tHeight) {
			params.height = tHeight;
		} else {
			params.height = vHeight;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration aNewConfig) {
		// Only the frame height is recomputed for the new display metrics.
		super.onConfigurationChanged(aNewConfig);
		resize();
	}
}
