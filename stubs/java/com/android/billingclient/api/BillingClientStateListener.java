package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing v1 connection listener: the callbacks GoogleWalletManager implements.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
