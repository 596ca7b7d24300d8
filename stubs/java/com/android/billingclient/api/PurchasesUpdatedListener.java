package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing v1 purchase listener: told the outcome of each launched flow.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
