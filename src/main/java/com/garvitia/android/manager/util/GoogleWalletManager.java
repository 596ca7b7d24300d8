package com.garvitia.android.manager.util;

import android.app.Activity;

import com.CfgIsdk;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manages connection to Google Wallet and all related activities (purchases, checks...)
 * After initialization start purchase flow by calling {@link GoogleWalletManager#initiatePurchaseFlow(String)}.
 * Track purchase state through {@link GoogleWalletManagerListener} methods.
 * When done with this activity call {@link GoogleWalletManager#destroy()}.
 * Tracking inventory or sending events to server is not in the scope of this manager.
 */
public class GoogleWalletManager implements PurchasesUpdatedListener {
    private final GoogleWalletManagerListener mListener;
    private Activity mActivity;
    private BillingClient mBillingClient;
    private String mGoogleBase64EncodedPublicKey = "";
    private final List<Purchase> mPurchases = new ArrayList<>();
    private Set<String> mTokensToBeConsumed;

    /// Google billing service lifecycle
    private boolean mIsServiceConnected = false;
    private int mBillingClientResponseCode = -1;

    private static GoogleWalletManager mSingletonInstance;

    private static final String TAG = "Indo.GWM";

    private GoogleWalletManager(Activity aActivity, GoogleWalletManagerListener aListener) {
        mActivity = aActivity;
        mListener = aListener;
        init();
    }

    public static GoogleWalletManager getInstance(Activity aActivity, GoogleWalletManagerListener aListener) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new GoogleWalletManager(aActivity, aListener);
        }
        return mSingletonInstance;
    }

    private void init() {
        ILog.d(TAG, "Initialize billing client...");
        //Init google service
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        mGoogleBase64EncodedPublicKey = StringResourceReader.getGoogleBase64EncodedPublicKey(mActivity);
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        ILog.d(TAG, "Starting setup...");
        startServiceConnection(new Runnable() {

            @Override
            public void run() {
                // Notify user.
                mListener.onBillingClientSetupFinished();
                ILog.d(TAG, "Setup successful. Querying inventory.");
                queryPurchases();

            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     **/
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        ILog.d(TAG, "onPurchasesUpdated() - resultCode: " + resultCode);
        if (resultCode == BillingClient.BillingResponse.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            mListener.onPurchasesUpdated(resultCode, mPurchases);
        } else {
            ILog.d(TAG, "onPurchasesUpdated() got error resultCode: " + resultCode);
            mListener.onPurchasesUpdated(resultCode, purchases);
        }
    }


    private void handlePurchase(Purchase purchase) {
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            ILog.d(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        ILog.d(TAG, "Got a verified purchase: " + purchase);
        mPurchases.add(purchase);

    }

    private boolean verifyValidSignature(String signedData, String signature) {
        boolean result;
        try {
            result = GoogleWalletSecurity.verifyPurchase(mGoogleBase64EncodedPublicKey, signedData, signature);

        } catch (IOException e) {
            ILog.e(TAG, "Got an exception trying to validate a purchase: " + e);
            result = false;
        }
        return result;
    }

    /**
     * Query in-app purchases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                ILog.d(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    ILog.d(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    ILog.d(TAG, "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                }
                onQueryPurchasesFinished(purchasesResult);
            }
        };


        executeServiceRequest(queryToExecute);
    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
            ILog.d(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        ILog.d(TAG, "Query inventory was successful.");

        // Update the purchases inventory with new list of purchases
        mPurchases.clear();
        onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());
    }

    /**
     * Initiates the flow for in-app purchases.
     */
    public void initiatePurchaseFlow(final String skuId) {
        initiatePurchaseFlow(skuId, null, BillingClient.SkuType.INAPP);
    }


    /**
     * Initiates the flow for purchases - in-app purchases or subscription
     */
    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus,
                                     final String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                ILog.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType).setOldSkus(oldSkus)
                        .build();
                int responseCode = mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                ILog.d(TAG, "initiatePurchaseFlow::responseCode= " + responseCode);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Consume a purchase token asynchronously, if it's not already queued
     */
    public void consumeAsync(final String purchaseToken) {
        // If we've already scheduled to consume this token - no action is needed
        ILog.d(TAG, "consume async token: " + purchaseToken);
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            ILog.d(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                ILog.d(TAG, "Purchase token response: " + purchaseToken + " with status: " + responseCode);
                mListener.onConsumeFinished(purchaseToken, responseCode);
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

    /**
     * Try to start the Google billing service.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                ILog.d(TAG, "Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        CfgIsdk.LogCfgIsdk("Alpha 31");
        if (mIsServiceConnected) {
            CfgIsdk.LogCfgIsdk("Alpha 32");
            runnable.run();
        } else {
            CfgIsdk.LogCfgIsdk("Alpha 33");
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Callbacks for billing client setup, purchase updates and consumption results.
     */
    public interface GoogleWalletManagerListener {

        void onPurchasesUpdated(int statusCode, List<Purchase> purchases);

        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);
    }

    public void destroy() {
        ILog.d(TAG, "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
