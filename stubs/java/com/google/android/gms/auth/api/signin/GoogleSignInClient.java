package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google sign-in's client: makes the intent of the sign-in screen (Play services'
 * package), which the caller starts for a result.
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context.getApplicationContext();
        mOptions = options;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.sPending = this;
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    Context getContext() {
        return mContext;
    }

    GoogleSignInOptions getOptions() {
        return mOptions;
    }
}
