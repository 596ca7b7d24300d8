package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play Billing v1 client: connects at once but has no store behind it, so it
 * answers unpaid. A launched flow reports USER_CANCELED, queryPurchases finds nothing and consuming
 * a token that was never bought fails with ITEM_NOT_OWNED. Only tests can make it paid, through
 * {@link #TEST_PURCHASES}.
 */
public class BillingClient {

    /** Play Billing v1 response codes. */
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /**
     * Test hook, never used by main code: purchases the store treats as paid, empty by default.
     * A flow launched for one of these SKUs reports it bought; from then on queryPurchases lists it
     * until its token is consumed, which removes it.
     */
    public static final List<Purchase> TEST_PURCHASES = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        for (Purchase purchase : TEST_PURCHASES) {
            if (purchase.getSku().equals(params.getSku()) && !purchase.mBought) {
                purchase.mBought = true;
                mListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                return BillingResponse.OK;
            }
        }
        // Nobody paid.
        mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.USER_CANCELED;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : TEST_PURCHASES) {
            if (purchase.mBought) {
                owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(mReady ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED, owned);
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        for (Purchase purchase : TEST_PURCHASES) {
            if (purchase.mBought && purchase.getPurchaseToken().equals(purchaseToken)) {
                TEST_PURCHASES.remove(purchase);
                listener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        listener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }
}
