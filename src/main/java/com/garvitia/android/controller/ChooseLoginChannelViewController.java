/*
 * Handles the login screen. init chooses a portrait or landscape layout and wires each button.
 * Every login button starts an AccountManager call with this controller as the LoginListener.
 * onLoginComplete turns each result into either a status popup or an AuthenticationListener
 * callback. When no Account comes back, the raw response is searched for a user id and token, and
 * if both are present it is handed to Garvitia as the callback result. Closing the screen reports
 * -2 to the listener from onPop.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.model.Account;

import org.json.JSONObject;

/**
 * Login screen that offers play-now, Garvitia account, username/password, Facebook and Google
 * sign-in. This controller receives every login result through onLoginComplete.
 */
public class ChooseLoginChannelViewController extends ViewController implements LoginListener {

    private final String TAG = "Indo.CLCVC";
    private AuthenticationListener mListener;
    /**
     * Assigned at the end of init and read by doLogin, so init must run before any
     * username/password login.
     */
    EditText usernameText;
    EditText passwordText;

    public ChooseLoginChannelViewController(Activity aActivity) {
        super(aActivity);
    }

    public AuthenticationListener getAuthenticationListener() {
        return mListener;
    }

    public void setAuthenticationListener(AuthenticationListener aListener) {
        mListener = aListener;
    }

    @Override
    public void init() {

        // Orientation is read once here; a later rotation only reruns resize and keeps the layout
        // chosen at init.
        int viewLayout = R.layout.choose_login_channel_layout;
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            viewLayout = R.layout.choose_login_channel_layout_lsc;
        }

        CfgIsdk.hideKeyboard(mActivity);
        mView = (FrameLayout)LayoutInflater.from(mActivity).inflate(viewLayout, null);

        final ImageButton xButton = (ImageButton)mView.findViewById(R.id.x_button);
        xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Close goes through the activity's back handling rather than popping this
                // controller directly.
                mActivity.onBackPressed();
            }
        });

        final ImageButton playnowButton = (ImageButton)mView.findViewById(R.id.playnow_login_button);
        playnowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Loading stays up until onLoginComplete closes it. The Google path shows no
                // loading, but onLoginComplete still calls closeLoading.
                mNavigation.showLoading();
                AccountManager.getInstance().doPlayNowLogin(mActivity, ChooseLoginChannelViewController.this);
            }
        });

        final ImageButton garvitiaButton = (ImageButton)mView.findViewById(R.id.garvitia_login_button);
        garvitiaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                doCreateGarvitiaAccount();
            }
        });

        final ImageButton loginButton = (ImageButton)mView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CfgIsdk.LogCfgIsdk("x12 lg -ok");
                CfgIsdk.LogCfgIsdk("OP] ImageButton_btn_login");
                LoginBanner();
                CfgIsdk.LogCfgIsdk("OP] ImageButton_btn_login");
                doLogin();
            }
        });

        final TextView forgotPasswordButton = (TextView)mView.findViewById(R.id.btn_forgot_password);
        // Wraps the label in u tags and parses it with Html.fromHtml so it renders underlined; any
        // markup characters already in the label are parsed too.
        String underline_forgot_password = "<u>" + forgotPasswordButton.getText() + "</u>";
        forgotPasswordButton.setText(Html.fromHtml(underline_forgot_password));
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CfgIsdk.LogCfgIsdk("OP] TextView_btn_forgot_password");
                doForgotPassword();
            }
        });

        final ImageButton facebookButton = (ImageButton)mView.findViewById(R.id.facebook_login_button);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // LoginBanner runs before the Facebook, username/password and Google logins, but
                // not before play-now or account creation.
                LoginBanner();
                CfgIsdk.LogCfgIsdk("facebookButton");
                mNavigation.showLoading();
                AccountManager.getInstance().doFacebookLogin(mActivity, ChooseLoginChannelViewController.this);
            }
        });

        final ImageButton googleButton = (ImageButton)mView.findViewById(R.id.google_login_button);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When Play Services is unavailable the click just returns, with no loading
                // indicator and no popup from this method.
                if (!Garvitia.isGooglePlayServicesAvailable(mActivity, null)) {
                    CfgIsdk.LogCfgIsdk("isGooglePlayServicesAvailable Blocked 2");
                    return;
                }
                LoginBanner();
                AccountManager.getInstance().doGoogleLogin(mActivity, ChooseLoginChannelViewController.this);
            }
        });

        resize();
        usernameText = (EditText)mView.findViewById(R.id.username_textfield);
        passwordText = (EditText)mView.findViewById(R.id.password_textfield);

        // CfgIsdk.LoginValue receives both fields only after they have been looked up, which is
        // why this comes last in init.
        CfgIsdk.LoginValue(usernameText,passwordText,mActivity);
    }

    /**
     * Reads one stored string and, only when it is non-empty, stores "1" under a second key; an
     * empty or missing value leaves that key unchanged.
     */
    public void LoginBanner()
    {
        CfgIsdk.LogCfgIsdk("LoginBanner OK");
        String bannerLogin = CfgIsdk.setget_preference_str("",mActivity,CfgIsdk.get_id,"bannerLoginBRxc245");
        if(!TextUtils.isEmpty(bannerLogin)) {
            CfgIsdk.LogCfgIsdk("LoginBanner TRSC");
            CfgIsdk.setget_preference_str("1",mActivity,CfgIsdk.set_id,"bannerLoginxc245");
        }
    }

    private void doCreateGarvitiaAccount() {
        hideKeyboard();
        final CreateGarvitiaViewController controller = new CreateGarvitiaViewController(mActivity);
        // The same AuthenticationListener is passed on, so account creation reports to the same
        // caller as this screen.
        controller.setAuthenticationListener(mListener);
        controller.init();
        mNavigation.pushViewController(controller);
    }


    private void doForgotPassword() {
        CfgIsdk.hideKeyboard(mActivity);
        // The forgot-password screen gets no listener and only needs init before the push.
        final ForgotPasswordViewController controller = new ForgotPasswordViewController(mActivity);
        controller.init();
        mNavigation.pushViewController(controller);
    }

    private void doLogin() {
        CfgIsdk.hideKeyboard(mActivity);
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();

        // The username is checked first, so with both fields empty only the username message
        // appears. Whitespace-only input counts as filled.
        if (username.isEmpty()) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.username_must_be_filled), null);
        }
        else if (password.isEmpty()) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.password_must_be_filled), null);
        } else {
            mNavigation.showLoading();
            AccountManager.getInstance().doLogin(mActivity, username, password, this);
        }
    }

    @Override
    public void onPop() {
        CfgIsdk.LogCfgIsdk("x12 op -ok");
        CfgIsdk.LogCfgIsdk("onPop-ok");
        if (mListener != null) {
            // Reports -2 with a null account and an empty string whenever this screen is popped,
            // including after a successful login.
            mListener.onAuthenticated(-2, null, "");
        }
    }

    @Override
    public void onLoginComplete(int aErrorCode, String aMessage, final Account aAccount, String aResponse) {
        mNavigation.closeLoading();
        CfgIsdk.LogCfgIsdk("x12 lc -ok");
        CfgIsdk.LogCfgIsdk("onLoginComplete-ok");
        CfgIsdk.LogCfgIsdk("Disable  f_test_device_update AY");
        // With no Account, the raw response is searched at d.data.data. For example,
        // {"d":{"data":{"data":{"id_user":"5","token":"t"}}}} has both values, so the error popup
        // is suppressed.
        if(aAccount == null){

            boolean showError = true;
            try {
                // the raw response carries the session token, so its content is not logged
                CfgIsdk.LogCfgIsdk("onLoginComplete-ok str");

                JSONObject root = new JSONObject(aResponse);
                // A missing level, a non-JSON response or a null response throws here and is
                // caught below, so showError stays true.
                JSONObject data = root.getJSONObject("d").getJSONObject("data").getJSONObject("data");

                CfgIsdk.LogCfgIsdk("JSONObject_2");
                String id_user =  data.optString("id_user","");
                String token =  data.optString("token","");

                CfgIsdk.LogCfgIsdk("id_user "+id_user);
                CfgIsdk.LogCfgIsdk("token " + (token.equals("") ? "" : "***"));

                if(!id_user.equals("") && !token.equals("")) {
                    showError = false;
                    boolean processIt = true;
                    CfgIsdk.LogCfgIsdk("f_test_device_update PIT ");
                    if(processIt) {
                        // The whole root JSON is passed on, not just the inner data object.
                        Garvitia.setCallbackResult(root.toString());
                    }

                    // Reports success with a null account and "Close_UI" as the third argument,
                    // unlike the Account branch, which passes an empty string.
                    mListener.onAuthenticated(1, aAccount, "Close_UI");
                }
            }
            catch (Exception e){
                CfgIsdk.LogCfgIsdk("onLoginComplete-ok e "+e);
            }

            CfgIsdk.LogCfgIsdk("onLoginComplete-ok bProcess "+showError);
            if(showError) {
                String error = "Please try again later";
                // The text extracted from the raw response by Garvitia.getStringErrorLogin
                // replaces the generic message only when it is non-empty.
                String loginError = Garvitia.getStringErrorLogin(new String(aResponse));
                if (!TextUtils.isEmpty(loginError)) {
                    error = loginError;
                    if (CfgIsdk.f_test_login_error2) {
                    }
                }

                mNavigation.showStatusPopup(error, null);
            }
        }
        else{
            int isSecured = 0;
            // If getIsSecured throws, isSecured stays 0 and the account is treated as insecure.
            try { isSecured = aAccount.getIsSecured();}
            catch (Exception e)
            {}
            CfgIsdk.LogCfgIsdk("Dimitri-ok");
            if (aErrorCode == 1) {
                // Insecure accounts see the account_insecure popup, and dismissal and the listener
                // wait for it to be acknowledged. Secured accounts are dismissed and reported at
                // once.
                if (isSecured == 0) {
                    mNavigation.showStatusPopup(mActivity.getString(R.string.account_insecure), new PopupViewListener() {
                        @Override
                        public void onCallback() {
                            mNavigation.dismissView_v3f(mListener);
                            if (mListener != null) {
                                mListener.onAuthenticated(1, aAccount, "");
                            }
                        }
                    });
                }
                else {
                    mNavigation.dismissView_v3f(mListener);
                    if (mListener != null) {
                        mListener.onAuthenticated(1, aAccount, "");
                    }
                }
            }
            else {
                // An Account that comes back with a non-1 code only shows the message; the screen
                // stays open.
                mNavigation.showStatusPopup(aMessage, null);
            }
        }
    }

    /**
     * Caps the frame at the screen height minus two fab margins. For example, a 700 px frame
     * dimension on a 600 px screen with a 20 px margin gives 560; on a taller screen, 700 is kept.
     */
    private void resize() {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();

        FrameLayout frame = (FrameLayout)mView.findViewById(R.id.choose_login_channel_frame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)frame.getLayoutParams();
        int vHeight = Math.round(mActivity.getResources().getDimension(R.dimen.choose_login_channel_frame_height));
        int tHeight = metrics.heightPixels - Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin)) * 2;
        ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);

        if (vHeight > tHeight) {
            params.height = tHeight;
        }
        else {
            params.height = vHeight;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        // Only the height cap is recomputed after rotation; the portrait or landscape layout
        // chosen in init stays.
        super.onConfigurationChanged(aNewConfig);
        CfgIsdk.LogCfgIsdk("x12 occ -ok");
        resize();
    }

}
