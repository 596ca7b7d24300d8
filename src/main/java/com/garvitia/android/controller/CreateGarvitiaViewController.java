/*
 * Drives a sign-up form that either registers a new account or binds credentials to the current
 * one, chosen by mIsBindAccountMode. init inflates the layout, underlines the EULA label and wires
 * the close, two EULA and submit controls. Submit hides the keyboard and runs doCreateGarvitia,
 * which validates the fields and shows only the first failure as a popup. If all checks pass, it
 * shows loading and calls AccountManager. On success, the username and password are written
 * through CfgIsdk preference calls. The register path then notifies mListener, while the bind path
 * shows a confirmation popup. Both setters must be called before the user submits.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Account;

public class CreateGarvitiaViewController extends ViewController {
	private final String TAG = "Indo.CIVC";

	/**
	 * Read at submit time to choose between doRegisterGarvitia and doBindWithGarvitia.
	 */
	private boolean mIsBindAccountMode = false;
	/**
	 * Called with code 1 and the new account only on the register path. The bind path never
	 * invokes it.
	 */
	private AuthenticationListener mListener;

	public CreateGarvitiaViewController(Activity aActivity) {
		super(aActivity);
	}

	public void setIsBindAccountMode(boolean aIsBindAccountMode) {
		mIsBindAccountMode = aIsBindAccountMode;
	}

	public AuthenticationListener getAuthenticationListener() {
		return mListener;
	}

	public void setAuthenticationListener(AuthenticationListener aListener) {
		mListener = aListener;
	}

	@Override
	public void init() {
		mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.create_garvitia_layout, null);

		final ImageButton xButton = (ImageButton) mView
				.findViewById(R.id.x_button);
		xButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keyboard is hidden before popping so it does not stay open over the next view.
				hideKeyboard();
				mNavigation.popViewController();
			}
		});

		final TextView textView_eula = (TextView) mView
				.findViewById(R.id.eula_btn);

		// Wraps the layout's label text in u tags and renders it with Html.fromHtml, so the label
		// shows underlined.
		final String text = "<u>"
				+ textView_eula.getText() + "</u>";

		textView_eula.setText(Html.fromHtml(text));

		textView_eula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CfgIsdk.LogCfgIsdk("textView_eula 212");

				hideKeyboard();

				// Link is RequestFactory.EULA_URL with the game id from resources appended
				// directly.
				String url = RequestFactory.EULA_URL
						+ StringResourceReader.getGameId(mActivity);

				Garvitia.getInstance(mActivity).openEULAv2(mActivity, url);
			}
		});

		final ImageButton eulaButton = (ImageButton) mView
				.findViewById(R.id.eula_button);
		eulaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CfgIsdk.LogCfgIsdk("eulaButton 212");

				hideKeyboard();
				// The image button uses openEula, which takes no URL, unlike the text link above.
				Garvitia.getInstance(mActivity).openEula(mActivity);
			}
		});

		final ImageButton submitButton = (ImageButton) mView
				.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				doCreateGarvitia();
			}
		});

		// Height is clamped once at init and again on every configuration change.
		resize();
	}

	/**
	 * Reads all fields at call time and checks them in a fixed order: username, password,
	 * confirmation, match, email present, email format, EULA box. The else-if chain stops at the
	 * first failure, so an empty password plus a bad email shows only the password message.
	 */
	private void doCreateGarvitia() {
		EditText usernameText = (EditText) mView
				.findViewById(R.id.username_textfield);
		EditText passwordText = (EditText) mView
				.findViewById(R.id.password_textfield);
		EditText confirmPasswordText = (EditText) mView
				.findViewById(R.id.password_confirm_textfield);
		EditText emailText = (EditText) mView
				.findViewById(R.id.email_textfield);
		CheckBox eulaCheck = (CheckBox) mView
				.findViewById(R.id.check_eula_button);

		final String username = usernameText.getText().toString();
		final String password = passwordText.getText().toString();
		String confirmPassword = confirmPasswordText.getText().toString();
		String email = emailText.getText().toString();

		if (username.isEmpty()) {
			mNavigation.showStatusPopup(
					mActivity.getString(R.string.username_must_be_filled), null);
		} else if (password.isEmpty()) {
			mNavigation.showStatusPopup(
					mActivity.getString(R.string.password_must_be_filled), null);
		} else if (confirmPassword.isEmpty()) {
			mNavigation
					.showStatusPopup(
							mActivity
									.getString(R.string.confirm_password_must_be_filled),
							null);
		} else if (!password.equals(confirmPassword)) {
			mNavigation.showStatusPopup(
					mActivity.getString(R.string.confirm_password_is_incorrect),
					null);
		} else if (email.isEmpty()) {
			mNavigation.showStatusPopup(
					mActivity.getString(R.string.email_must_be_filled), null);
		} else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email)
				.matches()) {
			mNavigation.showStatusPopup(
					mActivity.getString(R.string.email_is_invalid), null);
		} else if (!eulaCheck.isChecked()) {
			mNavigation.showStatusPopup(
					mActivity.getString(R.string.eula_is_unchecked), null);
		} else {
			// Loading appears only after validation passes, and each callback closes it before
			// anything else.
			mNavigation.showLoading();

			if (!mIsBindAccountMode) {
				AccountManager accountManager = AccountManager.getInstance();

				accountManager.doRegisterGarvitia(mActivity, username, password,
						email, new LoginListener() {
							@Override
							public void onLoginComplete(int aErrorCode,
									String aMessage, final Account aAccount,
									String aExtra) {
								mNavigation.closeLoading();

								if (aErrorCode == 1) {
									// An account flagged 0 first shows a warning popup. Dismissal
									// and the listener call wait until the user acknowledges it.
									if (aAccount.getIsSecured() == 0) {
										mNavigation
												.showStatusPopup(
														mActivity
																.getString(R.string.account_insecure),
														new PopupViewListener() {
															@Override
															public void onCallback() {
																mNavigation
																		.dismissView_v3f(mListener);

																// notify cp
																if (mListener != null) {
																	mListener
																			.onAuthenticated(
																					1,
																					aAccount,
																					"");
																} // end if
															}
														});
									} else {

										CfgIsdk.LogCfgIsdk("doRegisterGarvitia mListener "
												+ mListener);

										if (aAccount != null) {

											// These locals shadow the form values, so what gets
											// stored is the username and password returned in the
											// account, and only when both are non-empty.
											final String username = aAccount
													.getUsername();
											final String password = aAccount
													.getPassword();

											CfgIsdk.LogCfgIsdk("doRegisterGarvitia username "
													+ username);

											CfgIsdk.LogCfgIsdk("UNDER GO "
													+ (!TextUtils
															.isEmpty(username) && !TextUtils
															.isEmpty(password)));

											if (!TextUtils.isEmpty(username)
													&& !TextUtils
															.isEmpty(password)) {

												CfgIsdk.LogCfgIsdk("UNDER GO ");

												CfgIsdk.setget_preference_str(
														username, mActivity,
														CfgIsdk.set_id,
														"userjjo853fnem");
												CfgIsdk.setget_preference_str(
														password, mActivity,
														CfgIsdk.set_id,
														"pass32sdword");
											}

											// LoginBanner runs before CfgIsdk.bannerLogin, so its
											// preference write happens first.
											LoginBanner();
											CfgIsdk.bannerLogin(mActivity);
										}

										// The view is dismissed with the listener passed in, and
										// only then is the listener notified.
										mNavigation.dismissView_v3f(mListener);

										// notify cp
										if (mListener != null) {
											mListener.onAuthenticated(1,
													aAccount, "");
										} // end if
									}
								} else {
									// On failure the form stays open with the server message, so
									// the user can correct it and submit again.
									mNavigation.showStatusPopup(aMessage, null);
								}
							}
						});
			} else {
				AccountManager
						.getInstance()
						.doBindWithGarvitia(mActivity, username, password,
								email, new RequestListener() {
									@Override
									public void onRequestComplete(
											int aErrorCode, String aMessage) {
										mNavigation.closeLoading();

										if (aErrorCode == 1) {

											// The bind callback returns no account, so the
											// captured form username and password are stored
											// instead.
											if (!TextUtils.isEmpty(username)
													&& !TextUtils
															.isEmpty(password)) {

												CfgIsdk.LogCfgIsdk("UNDER GO ");

												CfgIsdk.setget_preference_str(
														username, mActivity,
														CfgIsdk.set_id,
														"userjjo853fnem");
												CfgIsdk.setget_preference_str(
														password, mActivity,
														CfgIsdk.set_id,
														"pass32sdword");
											}

											// Success is confirmed with a fixed English message,
											// and dismissView runs only after the popup is
											// acknowledged.
											mNavigation
													.showStatusPopup(
															"Binding account successful!",
															new PopupViewListener() {
																@Override
																public void onCallback() {
																	mNavigation
																			.dismissView();
																}
															});
										} else {
											mNavigation.showStatusPopup(
													aMessage, null);
										}
									}
								});
			}
		}
	}

	/**
	 * Reads a stored string through the get_id call. When that string is non-empty, it writes "1"
	 * under a second key through the set_id call. When it is empty, nothing is written.
	 */
	public void LoginBanner() {
		String bannerLogin = "";

		CfgIsdk.LogCfgIsdk("LoginBanner OK");

		bannerLogin = CfgIsdk.setget_preference_str("", mActivity,
				CfgIsdk.get_id, "bannerLoginBRxc245");

		if (!TextUtils.isEmpty(bannerLogin)) {
			CfgIsdk.LogCfgIsdk("LoginBanner TRSC");
			CfgIsdk.setget_preference_str("1", mActivity, CfgIsdk.set_id,
					"bannerLoginxc245");
		}
	}

	// Clamp the frame height to the screen height minus the margins
	private void resize() {
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();

		FrameLayout frame = (FrameLayout) mView
				.findViewById(R.id.create_garvitia_frame);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame
				.getLayoutParams();
		int vHeight = Math.round(mActivity.getResources().getDimension(
				R.dimen.create_garvitia_frame_height));
		// Example: heightPixels 800 and fab_margin 24 px give tHeight 752. A frame height of 900
		// is then cut to 752.
		int tHeight = metrics.heightPixels
				- (Math.round(mActivity.getResources().getDimension(
						R.dimen.fab_margin)) * 2);

		ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);
		if (vHeight > tHeight) {
			params.height = tHeight;
		} else {
			params.height = vHeight;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rotation changes heightPixels, so the clamp must be recomputed or the frame could
		// overflow the screen.
		resize();
	}
}
