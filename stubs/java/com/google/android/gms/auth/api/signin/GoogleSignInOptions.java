package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's options; the stand-in sign-in always gives id, id token, name and
 * email, so the options only record that email was asked for.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean mRequestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        mRequestEmail = requestEmail;
    }

    public static final class Builder {
        private boolean mRequestEmail;

        public Builder(GoogleSignInOptions options) {
            mRequestEmail = options.mRequestEmail;
        }

        public Builder requestEmail() {
            mRequestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mRequestEmail);
        }
    }
}
