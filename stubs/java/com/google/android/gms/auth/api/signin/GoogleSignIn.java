package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for Google sign-in, with one local test identity. As with the real API the caller
 * starts GoogleSignInClient's intent for a result and reads the result back with
 * getSignedInAccountFromIntent: that signs the test identity in with a fresh id token when the
 * result carries data and the device has Play services (package com.google.android.gms), and fails
 * otherwise (no data is a cancel). There is no real sign-in screen: whoever plays the user (a test)
 * answers that activity result.
 */
public class GoogleSignIn {
    public static final String TEST_USER_ID = "200000000000001";
    public static final String TEST_USER_NAME = "Google Test User";
    public static final String TEST_USER_EMAIL = "test.user@google.example";

    // The client whose sign-in screen was last asked for.
    static GoogleSignInClient sPending;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInClient client = sPending;
        sPending = null;
        if (client == null || data == null) {
            return new Task<>(null, new Exception("Sign-in cancelled"));
        }
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(client.getContext())
                != ConnectionResult.SUCCESS) {
            return new Task<>(null, new Exception("Google Play services is not available"));
        }
        String email = client.getOptions().mRequestEmail ? TEST_USER_EMAIL : null;
        return new Task<>(new GoogleSignInAccount(TEST_USER_ID, UUID.randomUUID().toString(), TEST_USER_NAME, email),
                null);
    }
}
