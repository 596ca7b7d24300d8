/*
 * Static shortcuts that read two string resources, the game id and the Google public key, through
 * any Context.
 */
package com.garvitia.android.common;

import android.content.Context;

import com.garvitia.android.R;

public class StringResourceReader {
    public static String getGameId(Context aContext) {
        return aContext.getString(R.string.game_id);
    }

    public static String getGoogleBase64EncodedPublicKey(Context aContext) {
        return aContext.getString(R.string.google_base64_encoded_public_key);
    }
}
