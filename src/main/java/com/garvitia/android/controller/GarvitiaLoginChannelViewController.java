/*
 * Runs the sign-in screen. It inflates the layout, fills the username and password fields with the
 * last saved values, and wires six buttons: close, login, forgot password, create account and play
 * now. Login and play now both send a request to AccountManager with this controller as the
 * LoginListener. The result comes back through onLoginComplete, which either shows a popup or
 * hands the Account to the AuthenticationListener. The controller calls mNavigation only inside
 * click handlers and callbacks, so init can run before the controller is pushed onto a
 * NavigationController.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.model.Account;

public class GarvitiaLoginChannelViewController extends ViewController implements LoginListener {

    /**
     * May be null. It is passed on to the create-account screen and receives onAuthenticated with
     * code 1 after a successful login.
     */
    private AuthenticationListener mListener;
    private final String TAG = "Indo.ILCVC";

    public GarvitiaLoginChannelViewController(Activity aActivity) {
        super(aActivity);
    }

    public AuthenticationListener getAuthenticationListener() {
        return mListener;
    }

    public void setAuthenticationListener(AuthenticationListener aListener) {
        this.mListener = aListener;
    }

    /**
     * Must run before the view is used, because it creates mView. Each click handler reads
     * mNavigation and mListener at click time, not when init runs.
     */
    public void init() {
        mView = (FrameLayout)
            LayoutInflater.from(mActivity).inflate(R.layout.garvitia_login_channel_layout, null);

        ImageButton xButton = (ImageButton) mView.findViewById(R.id.x_button);
        xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the screen is popped, and likewise before every
                // other action below.
                hideKeyboard();
                mNavigation.popViewController();
            }
        });

        ImageButton loginButton = (ImageButton) mView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                doLogin();
            }
        });


        Button forgotPasswordButton = (Button)  mView.findViewById(R.id.forgot_password_button);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                ForgotPasswordViewController controller = new ForgotPasswordViewController(mActivity);
                controller.init();
                mNavigation.pushViewController(controller);
            }
        });


        ImageButton createGarvitiaButton = (ImageButton) mView.findViewById(R.id.create_garvitia_button);
        createGarvitiaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                CreateGarvitiaViewController controller = new CreateGarvitiaViewController(mActivity);
                // Handing over the same listener lets an account made on the next screen report to
                // whoever waits on this login.
                controller.setAuthenticationListener(mListener);
                controller.init();
                mNavigation.pushViewController(controller);
            }
        });

        ImageButton playnowButton = (ImageButton) mView.findViewById(R.id.playnow_login_button);
        playnowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The overlay stays up until onLoginComplete calls closeLoading. While it is
                // shown, NavigationController.onBackPressed ignores back presses.
                mNavigation.showLoading();
                AccountManager.getInstance().doPlayNowLogin(mActivity, GarvitiaLoginChannelViewController.this);
            }
        });


        EditText usernameText = (EditText) mView.findViewById(R.id.username_textfield);
        EditText passwordText = (EditText) mView.findViewById(R.id.password_textfield);

        // Prefills the saved credentials so the user can log in again with one tap.
        usernameText.setText(SharedPreferencesManager.getInstance(mActivity).getLastUsername());
        passwordText.setText(SharedPreferencesManager.getInstance(mActivity).getLastPassword());

        // Caps the frame height to the screen right after inflation. onConfigurationChanged
        // repeats this on rotation.
        resize();
    }

    /**
     * Reads both fields fresh on each tap. The username is checked first, so if both fields are
     * empty only the username message shows, and no request is sent until both are non-empty.
     */
    private void doLogin() {
        EditText usernameText   = (EditText) mView.findViewById(R.id.username_textfield);
        EditText passwordText   = (EditText) mView.findViewById(R.id.password_textfield);
        String username         = usernameText.getText().toString();
        String password         = passwordText.getText().toString();

        if (username.isEmpty()) {
            mNavigation.showStatusPopup(
                    mActivity.getString(R.string.username_must_be_filled), null);
        } else if (password.isEmpty()) {
            mNavigation.showStatusPopup(
                    mActivity.getString(R.string.password_must_be_filled), null);
        } else {
            mNavigation.showLoading();
            AccountManager.getInstance()
                    .doLogin(mActivity, username, password, GarvitiaLoginChannelViewController.this);
        }
    }


    /**
     * Code 1 counts as success. Any other code shows aMessage as it is. The Account is read only
     * on success.
     */
    public void onLoginComplete(int aErrorCode, String aMessage, final Account aAccount,
                                String aExtra) {

        // Removes the overlay first. showStatusPopup would also close it, but the success path
        // without a popup needs this call.
        mNavigation.closeLoading();

        if (aErrorCode == 1) {
            // When getIsSecured is 0, dismissal and the listener call are held back until the user
            // closes the warning popup, since closeStatusPopup runs the callback.
            if (aAccount.getIsSecured() == 0) {
                /*
                 * account is not secured yet
                 */
                mNavigation.showStatusPopup(mActivity.getString(R.string.account_insecure), new PopupViewListener() {
                    @Override
                    public void onCallback() {
                        // dismissView_v3f tears down the navigation only when mListener is null.
                        // Otherwise the screens stay and the listener gets code 1, the account and
                        // an empty extra.
                        mNavigation.dismissView_v3f(mListener);
                        if (mListener != null) {
                            mListener.onAuthenticated(1, aAccount, "");
                        }
                    }
                });

            } else {
                mNavigation.dismissView_v3f(mListener);
                if (mListener != null) {
                    mListener.onAuthenticated(1, aAccount, "");
                }
            }
        } else {
            mNavigation.showStatusPopup(aMessage, null);
        }
    }

    /**
     * Sets the frame height to the smaller of the design height and the screen height minus two
     * fab margins. For example, with heightPixels 1200 and a 16px margin, tHeight is 1168: a 900px
     * design height stays 900, while a 1300px design height is cut to 1168.
     */
    private void resize() {
        DisplayMetrics metrics  = mActivity.getResources().getDisplayMetrics();
        FrameLayout frame       = (FrameLayout) mView.findViewById(R.id.garvitia_login_channel_frame);
        FrameLayout.LayoutParams params
                                = (FrameLayout.LayoutParams) frame.getLayoutParams();

        int vHeight             = Math.round(mActivity.getResources().getDimension(R.dimen.garvitia_login_channel_frame_height));
        int tHeight             = metrics.heightPixels - (Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin)) * 2);

        ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);
        if (vHeight > tHeight) {
            params.height           = tHeight;
        } else {
            params.height           = vHeight;
        }
    }

    /**
     * Calls the base handler first, then re-measures against the new screen height.
     */
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        resize();
    }
}
