package com.garvitia.android.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvitia.android.R;
import com.garvitia.android.controller.listener.PopupViewListener;

/**
 * Popup with one message and a close button. Closing goes through the navigation controller,
 * which removes the popup and then runs the callback, if one was set.
 */
public class StatusPopupViewController extends ViewController {

	private String mMessage;
	private PopupViewListener mCallback;

	public StatusPopupViewController(Activity aActivity) {
		super(aActivity);
	}

	public void setPopupMessage(String aMessage) {
		mMessage = aMessage;
	}

	public void setCallback(PopupViewListener aCallback) {
		mCallback = aCallback;
	}

	public PopupViewListener getCallback() {
		return mCallback;
	}

	@Override
	public void init() {
		mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.status_popup_layout, null);

		TextView messageText = (TextView) mView.findViewById(R.id.content);
		messageText.setText(mMessage);

		View closeButton = mView.findViewById(R.id.x_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNavigation.closeStatusPopup();
			}
		});
	}
}
