package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing v1 consume listener: told whether a token was consumed.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
