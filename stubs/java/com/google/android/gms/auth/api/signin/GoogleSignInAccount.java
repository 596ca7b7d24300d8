package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's account: the signed-in identity.
 */
public class GoogleSignInAccount {
    /**
     * Only these four values are kept; the library's other getters, such as getPhotoUrl, are
     * absent.
     */
    private final String mId;
    private final String mIdToken;
    private final String mDisplayName;
    private final String mEmail;

    GoogleSignInAccount(String id, String idToken, String displayName, String email) {
        mId = id;
        mIdToken = idToken;
        mDisplayName = displayName;
        mEmail = email;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }
}
