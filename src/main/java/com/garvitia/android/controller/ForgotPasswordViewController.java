/*
 * Password-reset popup screen. The submit button checks the email field, shows the loading
 * indicator and hands the email to AccountManager with this screen as listener. The answer comes
 * back in onRequestComplete, which removes the loading indicator before showing the server's
 * message in a status popup.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garvitia.android.R;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.RequestListener;

/**
 * Asks the server to reset the password of the account with the typed email and shows the
 * server's answer. After a success, closing the popup returns to the previous screen.
 */
public class ForgotPasswordViewController extends ViewController implements RequestListener {

	public ForgotPasswordViewController(Activity aActivity) {
		super(aActivity);
	}

	@Override
	public void init() {
		mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.forgot_password_layout, null);

		ImageButton xButton = (ImageButton) mView.findViewById(R.id.x_button);
		xButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the screen is popped, so it does not stay open
				// over the screen beneath.
				hideKeyboard();
				mNavigation.popViewController();
			}
		});

		ImageButton submitButton = (ImageButton) mView.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				doForgotPassword();
			}
		});
	}

	private void doForgotPassword() {
		EditText emailText = (EditText) mView.findViewById(R.id.email_textfield);
		String email = emailText.getText().toString();

		// Only an empty field is rejected here; any other text is sent to the server as typed.
		if (email.isEmpty()) {
			mNavigation.showStatusPopup(mActivity.getString(R.string.email_must_be_filled), null);
		} else {
			// Paired with closeLoading in onRequestComplete, which runs for every answer, failures
			// included.
			mNavigation.showLoading();
			AccountManager.getInstance().doForgotPassword(mActivity, email, this);
		}
	}

	@Override
	public void onRequestComplete(int aErrorCode, String aMessage) {
		mNavigation.closeLoading();
		// Code 1 is the success code set by AccountManager.handleLoginRequest; only then does
		// closing the popup also pop this screen, while on failure the user stays to try again.
		if (aErrorCode == 1) {
			mNavigation.showStatusPopup(aMessage, new PopupViewListener() {
				@Override
				public void onCallback() {
					mNavigation.popViewController();
				}
			});
		} else {
			mNavigation.showStatusPopup(aMessage, null);
		}
	}
}
