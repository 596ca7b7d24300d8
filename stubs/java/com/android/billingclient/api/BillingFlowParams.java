package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Stand-in for the Play Billing v1 flow parameters: the SKU, its type and any SKUs it replaces.
 */
public class BillingFlowParams {
    private String mSku;
    private String mType;
    private ArrayList<String> mOldSkus;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Only the SKU can be read back; the type and old SKUs are stored, but nothing returns them,
     * unlike the library's getSkuType and getOldSkus.
     */
    public String getSku() {
        return mSku;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            mParams.mOldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
