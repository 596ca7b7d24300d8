/*
 * Verifies a Play purchase signature. The base64 X.509 public key is turned into an RSA key, the
 * UTF-8 bytes of the signed data are fed to a SHA1withRSA verifier, and the base64 signature is
 * checked against them. Any failure along the way gives false and a debug log rather than an
 * exception.
 */
package com.garvitia.android.manager.util;

import android.text.TextUtils;
import android.util.Base64;

import com.garvitia.android.common.ILog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

// Checks a Play purchase: signedData must carry a SHA1withRSA signature made by the app's key.
public class GoogleWalletSecurity {
    private static final String TAG = "Indo.GWS";

    public static boolean verifyPurchase(String aBase64PublicKey, String aSignedData, String aSignature)
            throws IOException {
        // Null or empty arguments are turned away before any decoding, so a purchase with no
        // signature never counts as verified.
        if (TextUtils.isEmpty(aBase64PublicKey) || TextUtils.isEmpty(aSignedData) || TextUtils.isEmpty(aSignature)) {
            ILog.d(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        // Bad base64, a key that is not an X.509 RSA key, or a malformed signature throws in here
        // and ends in the catch below as false.
        try {
            byte[] keyBytes = Base64.decode(aBase64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(aSignedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(aSignature, Base64.DEFAULT));
        } catch (Exception e) {
            ILog.d(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
