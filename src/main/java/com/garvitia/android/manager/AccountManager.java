/*
 * Sends every sign-in, bind and profile request through RequestFactory, and each answer ends in
 * handleLoginRequest, which turns it into an error code, a message and maybe an Account. Facebook
 * and Google first sign the user in, store the identity with storeSocialKeys, then pass id, token,
 * name and email to the server. Bind and profile calls add the stored last user id and token. One
 * pending sign-in per provider is held in a field and cleared when its answer arrives, so the host
 * activity must forward onActivityResult here for either provider to finish.
 */
package com.garvitia.android.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.CfgIsdk;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Account;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Sign-in and account requests. Every answer of the server goes through handleLoginRequest: with
 * "SetPref" an account in the answer becomes the logged-in user (SharedPreferencesManager and
 * "loginLastCheck6675s2").
 */
public class AccountManager {

    /**
     * Request code of the Google sign-in screen; onActivityResult handles a Google result only
     * under this code.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static AccountManager mSingletonInstance;

    private final String TAG = "Indo.AM";

    /**
     * One callback manager for the manager's lifetime; the Facebook callback is registered on it
     * once, in the constructor, and every later Facebook sign-in reuses it.
     */
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    /**
     * Set when a sign-in starts and cleared when its result arrives; a second sign-in started
     * before the first answers replaces the first one's listener.
     */
    private SocialSignInListener mFacebookSignIn;
    private SocialSignInListener mGoogleSignIn;

    // What a login or bind does once Facebook or Google has signed the user in.
    private interface SocialSignInListener {
        void onSignedIn(String aId, String aToken, String aName, String aEmail);

        /**
         * aErrorCode is -2 for a cancelled Facebook login and -1 for errors from either provider.
         */
        void onFailed(int aErrorCode, String aMessage);
    }

    private AccountManager() {
        // Each Facebook result goes to whichever sign-in is pending when it arrives.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult aResult) {
                // The token is kept here because the profile callback below receives only the
                // profile fields.
                final String token = aResult.getAccessToken().getToken();
                GraphRequest request = GraphRequest.newMeRequest(aResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject aObject, GraphResponse aResponse) {
                        // The pending sign-in is taken only now, so it stays set until the profile
                        // fields have arrived.
                        SocialSignInListener signIn = takeFacebookSignIn();
                        if (signIn != null) {
                            // Missing fields are sent as empty strings rather than null, e.g. for
                            // a user who withholds the email.
                            signIn.onSignedIn(aObject.optString("id", ""), token,
                                    aObject.optString("name", ""), aObject.optString("email", ""));
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Asks the graph only for the three fields read in onCompleted.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                SocialSignInListener signIn = takeFacebookSignIn();
                if (signIn != null) {
                    signIn.onFailed(-2, "Facebook login cancelled");
                }
            }

            @Override
            public void onError(FacebookException aError) {
                SocialSignInListener signIn = takeFacebookSignIn();
                if (signIn != null) {
                    signIn.onFailed(-1, aError.getMessage());
                }
            }
        });
    }

    public static AccountManager getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new AccountManager();
        }
        return mSingletonInstance;
    }

    /*********************************************************************************************
     * Login
     *********************************************************************************************/

    public void doLogin(final Activity aActivity, String aUsername, final String aPassword, final LoginListener aListener) {
        // The typed password is passed on so handleLoginRequest can store it with the returned
        // account.
        RequestFactory.getInstance(aActivity).postLoginRequest(aUsername, aPassword, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                handleLoginRequest(aStatusCode, aResponse, aPassword, aActivity, aListener, "SetPref", null);
            }
        });
    }

    /**
     * A guest account kept by the server for this device (its ANDROID_ID).
     */
    public void doPlayNowLogin(final Activity aActivity, final LoginListener aListener) {
        String deviceId = Settings.Secure.getString(aActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        RequestFactory.getInstance(aActivity).postPlayNowLoginRequest(deviceId, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                // No password goes along, so handleLoginRequest keeps a stored password only if
                // the same user was logged in last.
                handleLoginRequest(aStatusCode, aResponse, null, aActivity, aListener, "SetPref", null);
            }
        });
    }

    public void doRegisterGarvitia(final Activity aActivity, String aUsername, final String aPassword, String aEmail,
                                   final LoginListener aListener) {
        RequestFactory.getInstance(aActivity).postRegisterRequest(aUsername, aPassword, aEmail, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                // A successful registration also logs in: with "SetPref" the returned account
                // becomes the last user, with the chosen password.
                handleLoginRequest(aStatusCode, aResponse, aPassword, aActivity, aListener, "SetPref", null);
            }
        });
    }

    public void doFacebookLogin(final Activity aActivity, final LoginListener aListener) {
        signInWithFacebook(aActivity, new SocialSignInListener() {
            @Override
            public void onSignedIn(String aId, String aToken, String aName, String aEmail) {
                // By now storeSocialKeys has saved the identity, so the keys stay stored even if
                // the server then rejects the login.
                RequestFactory.getInstance(aActivity).postFacebookLoginRequest(aId, aToken, aName, aEmail, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        handleLoginRequest(aStatusCode, aResponse, null, aActivity, aListener, "SetPref", null);
                    }
                });
            }

            @Override
            public void onFailed(int aErrorCode, String aMessage) {
                // A sign-in failure reaches the caller with the provider's code, no account and an
                // empty raw answer, since no request was sent.
                aListener.onLoginComplete(aErrorCode, aMessage, null, "");
            }
        });
    }

    public void doGoogleLogin(final Activity aActivity, final LoginListener aListener) {
        signInWithGoogle(aActivity, new SocialSignInListener() {
            @Override
            public void onSignedIn(String aId, String aToken, String aName, String aEmail) {
                // Same flow as Facebook; id, token, name and email come from the Google account
                // read in onActivityResult.
                RequestFactory.getInstance(aActivity).postGoogleLoginRequest(aId, aToken, aName, aEmail, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        handleLoginRequest(aStatusCode, aResponse, null, aActivity, aListener, "SetPref", null);
                    }
                });
            }

            @Override
            public void onFailed(int aErrorCode, String aMessage) {
                aListener.onLoginComplete(aErrorCode, aMessage, null, "");
            }
        });
    }

    /*********************************************************************************************
     * Binding the logged-in account
     *********************************************************************************************/

    public void doBindWithGarvitia(final Activity aActivity, String aUsername, final String aPassword, String aEmail,
                                   final RequestListener aListener) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(aActivity);
        // The current user is identified by the stored last user id and token, read when the bind
        // starts.
        RequestFactory.getInstance(aActivity).postBindGarvitiaRequest(prefs.getLastUserId(), prefs.getLastToken(),
                aUsername, aPassword, aEmail, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                // The answer goes through the login path, so an account in it replaces the stored
                // last user; the caller sees only the code and message.
                handleLoginRequest(aStatusCode, aResponse, aPassword, aActivity, toLoginListener(aListener), "SetPref", null);
            }
        });
    }

    public void doBindWithFacebook(final Activity aActivity, final RequestListener aListener) {
        signInWithFacebook(aActivity, new SocialSignInListener() {
            @Override
            public void onSignedIn(String aId, String aToken, String aName, String aEmail) {
                // Read only after the Facebook sign-in has finished, so the user id and token are
                // those current at that moment.
                SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(aActivity);
                RequestFactory.getInstance(aActivity).postBindFacebookRequest(prefs.getLastUserId(), prefs.getLastToken(),
                        aId, aToken, aName, aEmail, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        handleLoginRequest(aStatusCode, aResponse, null, aActivity, toLoginListener(aListener), "SetPref", null);
                    }
                });
            }

            @Override
            public void onFailed(int aErrorCode, String aMessage) {
                // A failed sign-in skips the server and goes straight to the caller.
                aListener.onRequestComplete(aErrorCode, aMessage);
            }
        });
    }

    public void doBindWithGoogle(final Activity aActivity, final RequestListener aListener) {
        signInWithGoogle(aActivity, new SocialSignInListener() {
            @Override
            public void onSignedIn(String aId, String aToken, String aName, String aEmail) {
                SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(aActivity);
                RequestFactory.getInstance(aActivity).postBindGoogleRequest(prefs.getLastUserId(), prefs.getLastToken(),
                        aId, aToken, aName, aEmail, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        handleLoginRequest(aStatusCode, aResponse, null, aActivity, toLoginListener(aListener), "SetPref", null);
                    }
                });
            }

            @Override
            public void onFailed(int aErrorCode, String aMessage) {
                aListener.onRequestComplete(aErrorCode, aMessage);
            }
        });
    }

    /*********************************************************************************************
     * Profile
     *********************************************************************************************/

    public void doReadUserData(final Activity aActivity, final LoginListener aListener) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(aActivity);
        // Refreshes the stored last user from the server; with no password passed, the stored one
        // is kept when the ids match.
        RequestFactory.getInstance(aActivity).postReadUserDataRequest(prefs.getLastUserId(), prefs.getLastToken(), new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                handleLoginRequest(aStatusCode, aResponse, null, aActivity, aListener, "SetPref", null);
            }
        });
    }

    public void doUpdateProfile(final Activity aActivity, String aFullname, String aEmail, String aPhoneNumber,
                                String aGender, String aCountry, String aBirthdate, String aSecretQuestion,
                                String aSecretAnswer, final RequestListener aListener) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(aActivity);
        // Every profile field is sent in one request along with the stored user id and token.
        RequestFactory.getInstance(aActivity).postUpdateProfileRequest(prefs.getLastUserId(), prefs.getLastToken(),
                aFullname, aEmail, aPhoneNumber, aGender, aCountry, aBirthdate, aSecretQuestion, aSecretAnswer,
                new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                handleLoginRequest(aStatusCode, aResponse, null, aActivity, toLoginListener(aListener), "SetPref", null);
            }
        });
    }

    public void doChangePassword(final Activity aActivity, String aOldPassword, final String aNewPassword,
                                 final RequestListener aListener) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(aActivity);
        RequestFactory.getInstance(aActivity).postChangePasswordRequest(prefs.getLastUserId(), prefs.getLastToken(),
                aOldPassword, aNewPassword, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                // The new password is passed on, so the returned account is stored with it and
                // later reads of the stored password get the changed one.
                handleLoginRequest(aStatusCode, aResponse, aNewPassword, aActivity, toLoginListener(aListener), "SetPref", null);
            }
        });
    }

    public void doForgotPassword(final Activity aActivity, String aEmail, final RequestListener aListener) {
        RequestFactory.getInstance(aActivity).postForgotPasswordRequest(aEmail, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                // Even the reset answer goes through the login path; an answer whose "d" has "Id"
                // would become the last user.
                handleLoginRequest(aStatusCode, aResponse, null, aActivity, toLoginListener(aListener), "SetPref", null);
            }
        });
    }

    /*********************************************************************************************
     * Answers
     *********************************************************************************************/

    /**
     * Reads {"s": status, "d": data}: status 1 gives error code 1, anything else -1 with the
     * message "d"."m". When "d" is an account (it has "Id"), it gets aPassword (or, for the same
     * user, the stored one) and, with aMode "SetPref", becomes the logged-in user. Each listener
     * that is not null is told; the login listener also gets the raw answer.
     */
    public void handleLoginRequest(int aStatusCode, byte[] aResponse, String aPassword, Activity aActivity,
                                   LoginListener aLoginListener, String aMode, AuthenticationListener aAuthListener) {
        // Decoded with the platform's default charset; this raw text reaches the login listener
        // whatever the outcome.
        String response = new String(aResponse);
        // Starts as failure; only an "s" of 1 changes it.
        int errorCode = -1;
        Account account = null;
        // A status outside 2xx or an empty body skips parsing and leaves code -1 with the
        // connection-failed text; e.g. status 500 never reads the JSON.
        String message = Util.validateResponse(aActivity, aStatusCode, aResponse);
        if (message == null) {
            try {
                JSONObject root = new JSONObject(response);
                JSONObject data = root.optJSONObject("d");
                // The message is read before the status is checked, so a success can carry the
                // server's text too.
                message = data == null ? "" : data.optString("m", "");
                // Example: {"s":1,"d":{"Id":"7","m":"OK"}} gives code 1, message "OK" and an
                // account; {"s":0,"d":{"m":"Wrong"}} gives -1 and "Wrong".
                if (root.optInt("s", 0) == 1) {
                    errorCode = 1;
                    if (data != null && data.has("Id")) {
                        // Gson maps the whole "d" object onto Account; fields missing from it keep
                        // Account's defaults.
                        account = new Gson().fromJson(data.toString(), Account.class);
                    }
                }
            } catch (Exception e) {
                // Unreadable JSON keeps whatever code was set before the failure and clears the
                // message, so on failure the fallback below fills it.
                ILog.d(TAG, "handleLoginRequest - unreadable answer: " + e);
                message = "";
            }
            // A failure always gets text to show; a success without "m" keeps the empty message.
            if (errorCode != 1 && message.isEmpty()) {
                message = aActivity.getString(R.string.connection_failed);
            }
        }

        if (account != null) {
            SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(aActivity);
            // A passed password wins; otherwise the stored one carries over only for the same user
            // id. Example: last user "7" and an answer for "7" keep the stored password; an answer
            // for "8" leaves the password as Gson parsed it.
            if (aPassword != null && !aPassword.isEmpty()) {
                account.setPassword(aPassword);
            } else if (account.getId().equals(prefs.getLastUserId())) {
                account.setPassword(prefs.getLastPassword());
            }
            // Any other aMode leaves both stores alone, though the account still reaches the
            // listeners; every call in this class passes "SetPref".
            if ("SetPref".equals(aMode)) {
                prefs.setLastUser(account);
                // The account is also kept as JSON in CfgIsdk's preferences, after its password
                // was set above.
                CfgIsdk.setget_preference_str(new Gson().toJson(account), aActivity, CfgIsdk.set_id, "loginLastCheck6675s2");
            }
        }

        ILog.d(TAG, "handleLoginRequest - errorCode: " + errorCode + ", account: " + (account != null));
        // Both listeners may run, the login listener first; if both are null, the answer only
        // updates storage.
        if (aLoginListener != null) {
            aLoginListener.onLoginComplete(errorCode, message, account, response);
        }
        if (aAuthListener != null) {
            aAuthListener.onAuthenticated(errorCode, account, message);
        }
    }

    /**
     * The account and raw answer are dropped; only the code and message reach the RequestListener.
     */
    private LoginListener toLoginListener(final RequestListener aListener) {
        return new LoginListener() {
            @Override
            public void onLoginComplete(int aErrorCode, String aMessage, Account aAccount, String aResponse) {
                aListener.onRequestComplete(aErrorCode, aMessage);
            }
        };
    }

    /*********************************************************************************************
     * Facebook and Google sign-in
     *********************************************************************************************/

    // The identity is kept in the four keys that Garvitia.login sends again on auto-login.
    private void storeSocialKeys(Activity aActivity, String aId, String aToken, String aName, String aEmail) {
        CfgIsdk.setget_preference_str(aToken, aActivity, CfgIsdk.set_id, "ftkDD201");
        CfgIsdk.setget_preference_str(aId, aActivity, CfgIsdk.set_id, "fbie321");
        CfgIsdk.setget_preference_str(aEmail, aActivity, CfgIsdk.set_id, "ssemyyw23");
        CfgIsdk.setget_preference_str(aName, aActivity, CfgIsdk.set_id, "sn6hsd3");
    }

    private void signInWithFacebook(final Activity aActivity, final SocialSignInListener aListener) {
        // Wraps the caller's listener so that a successful sign-in stores the keys first; failures
        // pass through unchanged.
        mFacebookSignIn = new SocialSignInListener() {
            @Override
            public void onSignedIn(String aId, String aToken, String aName, String aEmail) {
                storeSocialKeys(aActivity, aId, aToken, aName, aEmail);
                aListener.onSignedIn(aId, aToken, aName, aEmail);
            }

            @Override
            public void onFailed(int aErrorCode, String aMessage) {
                aListener.onFailed(aErrorCode, aMessage);
            }
        };
        // The result comes back through the callback registered in the constructor, once
        // onActivityResult has handed it to mCallbackManager.
        LoginManager.getInstance().logInWithReadPermissions(aActivity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Gives the pending listener out once; later calls get null, which the Facebook callbacks
     * check for.
     */
    private SocialSignInListener takeFacebookSignIn() {
        SocialSignInListener signIn = mFacebookSignIn;
        mFacebookSignIn = null;
        return signIn;
    }

    private void signInWithGoogle(final Activity aActivity, final SocialSignInListener aListener) {
        mGoogleSignIn = new SocialSignInListener() {
            @Override
            public void onSignedIn(String aId, String aToken, String aName, String aEmail) {
                storeSocialKeys(aActivity, aId, aToken, aName, aEmail);
                aListener.onSignedIn(aId, aToken, aName, aEmail);
            }

            @Override
            public void onFailed(int aErrorCode, String aMessage) {
                aListener.onFailed(aErrorCode, aMessage);
            }
        };
        // Default sign-in plus email, so onActivityResult can read the account's email.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The result arrives in the activity's onActivityResult, which must pass it on to this
        // manager's onActivityResult.
        aActivity.startActivityForResult(GoogleSignIn.getClient(aActivity, options).getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    /*********************************************************************************************
     * Activity events
     *********************************************************************************************/

    // The sign-in clients hold no connection, so there is nothing to open on start or close on stop.
    public void onStart(Activity aActivity) {
    }

    public void onStop(Activity aActivity) {
    }

    /**
     * Hands the sign-in screens' results to Facebook's callback manager and to Google sign-in.
     */
    public void onActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData) {
        // Facebook's callback manager gets the first look; when it takes the result, Google is not
        // checked.
        if (mCallbackManager.onActivityResult(aRequestCode, aResultCode, aData)) {
            return;
        }
        // Only this request code with a pending Google sign-in is handled; other results are
        // ignored here.
        if (aRequestCode == RC_GOOGLE_SIGN_IN && mGoogleSignIn != null) {
            SocialSignInListener signIn = mGoogleSignIn;
            // Cleared before use, so a second result under the same code finds no pending sign-in.
            mGoogleSignIn = null;
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(aData);
            if (task.isSuccessful()) {
                GoogleSignInAccount account = task.getResult();
                signIn.onSignedIn(account.getId(), account.getIdToken(), account.getDisplayName(), account.getEmail());
            } else {
                // Failure code -1, as for Facebook errors, with the message of the task's
                // exception.
                signIn.onFailed(-1, task.getException().getMessage());
            }
        }
    }
}
