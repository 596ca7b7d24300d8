/*
 * Keeps the last signed-in account, the game product id, one pending payment and push notification
 * data in a single private preferences file. Each getInstance call wraps the file anew, so no
 * wrapper object is shared between callers. All writes go through apply, which updates the
 * in-memory values at once and writes to disk in the background. Account fields are written and
 * cleared together, and a user counts as signed in only when both the id and the token are stored.
 */
package com.garvitia.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;

public class SharedPreferencesManager {
    private static final String PREFS_NAME = "garvitia_sdk";
    private static final String KEY_LAST_USER_ID = "last_user_id";
    private static final String KEY_LAST_TOKEN = "last_token";
    private static final String KEY_LAST_USERNAME = "last_username";
    private static final String KEY_LAST_PASSWORD = "last_password";
    private static final String KEY_BOUND_GARVITIA = "last_bound_garvitia";
    private static final String KEY_BOUND_FACEBOOK = "last_bound_facebook";
    private static final String KEY_BOUND_GOOGLE = "last_bound_google";
    private static final String KEY_GAME_PRODUCT_ID = "game_product_id";
    private static final String KEY_UNCONSUMED_PAYMENT = "unconsumed_payment";
    private static final String KEY_LAST_PUSH_ADS_ID = "last_push_ads_id";
    private static final String KEY_LAST_PUSH_IMAGE_URL = "last_push_image_url";

    private final SharedPreferences mPrefs;

    private SharedPreferencesManager(Context aContext) {
        mPrefs = aContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // A light wrapper over one preferences file, so no context outlives its caller.
    public static SharedPreferencesManager getInstance(Context aContext) {
        return new SharedPreferencesManager(aContext);
    }

    /**
     * The server's bound flags are stored as booleans where only 1 counts as true; for example, 0
     * or 2 is stored as false.
     */
    public void setLastUser(Account aAccount) {
        mPrefs.edit()
                .putString(KEY_LAST_USER_ID, aAccount.getId())
                .putString(KEY_LAST_TOKEN, aAccount.getToken())
                .putString(KEY_LAST_USERNAME, aAccount.getUsername())
                .putString(KEY_LAST_PASSWORD, aAccount.getPassword())
                .putBoolean(KEY_BOUND_GARVITIA, aAccount.getIsBoundToGarvitia() == 1)
                .putBoolean(KEY_BOUND_FACEBOOK, aAccount.getIsBoundToFacebook() == 1)
                .putBoolean(KEY_BOUND_GOOGLE, aAccount.getIsBoundToGoogle() == 1)
                .apply();
    }

    /**
     * Removes only the seven account keys; the game product id, the pending payment and the push
     * data stay.
     */
    public void clearLastUser() {
        mPrefs.edit()
                .remove(KEY_LAST_USER_ID).remove(KEY_LAST_TOKEN)
                .remove(KEY_LAST_USERNAME).remove(KEY_LAST_PASSWORD)
                .remove(KEY_BOUND_GARVITIA).remove(KEY_BOUND_FACEBOOK).remove(KEY_BOUND_GOOGLE)
                .apply();
    }

    public boolean isUserLoggedIn() {
        // Both values must be non-empty: an id of "42" with an empty token reads as signed out.
        return !TextUtils.isEmpty(getLastUserId()) && !TextUtils.isEmpty(getLastToken());
    }

    public String getLastUserId() {
        // The string getters here return an empty string when the key was never written.
        return mPrefs.getString(KEY_LAST_USER_ID, "");
    }

    public String getLastToken() {
        return mPrefs.getString(KEY_LAST_TOKEN, "");
    }

    public String getLastUsername() {
        return mPrefs.getString(KEY_LAST_USERNAME, "");
    }

    public String getLastPassword() {
        return mPrefs.getString(KEY_LAST_PASSWORD, "");
    }

    public boolean isLastUserBoundWithGarvitia() {
        // The bound flags read as false when no user has been stored.
        return mPrefs.getBoolean(KEY_BOUND_GARVITIA, false);
    }

    public boolean isLastUserBoundWithFacebook() {
        return mPrefs.getBoolean(KEY_BOUND_FACEBOOK, false);
    }

    public boolean isLastUserBoundWithGoogle() {
        return mPrefs.getBoolean(KEY_BOUND_GOOGLE, false);
    }

    public void setGameProductId(String aGameProductId) {
        mPrefs.edit().putString(KEY_GAME_PRODUCT_ID, aGameProductId).apply();
    }

    public String getGameProductId() {
        return mPrefs.getString(KEY_GAME_PRODUCT_ID, "");
    }

    /**
     * The pending payment is stored as Gson JSON. A missing value and JSON that fails to parse
     * both read as null, and an unparsable value stays stored until clearUnconsumedPayment removes
     * it.
     */
    public Payment getUnconsumedPayment() {
        String json = mPrefs.getString(KEY_UNCONSUMED_PAYMENT, "");
        if (json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Payment.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void setUnconsumedPayment(Payment aPayment) {
        mPrefs.edit().putString(KEY_UNCONSUMED_PAYMENT, new Gson().toJson(aPayment)).apply();
    }

    public void clearUnconsumedPayment() {
        mPrefs.edit().remove(KEY_UNCONSUMED_PAYMENT).apply();
    }

    /**
     * Static shortcuts that open the file through getInstance and read the push keys, defaulting
     * to an empty string.
     */
    public static String getLastPushAdsId(Context aContext) {
        return getInstance(aContext).mPrefs.getString(KEY_LAST_PUSH_ADS_ID, "");
    }

    public static String getLastPushImageUrl(Context aContext) {
        return getInstance(aContext).mPrefs.getString(KEY_LAST_PUSH_IMAGE_URL, "");
    }
}
