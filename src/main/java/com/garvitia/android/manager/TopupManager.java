/*
 * Handles in-app top-ups: it loads the vendor list and each vendor's item list from the server,
 * attaching icon bitmaps to every entry, and it drives one Google Play purchase from the billing
 * flow through server reporting to consumption. The two list loads are independent
 * request-callback chains that report through their own listeners once every icon is set. The
 * purchase path runs topup, then initiatePurchaseFlow, onPurchasesUpdated, processPayment,
 * consumeAsync and onConsumeFinished, ending in finishPayment, and all of these share the
 * singleton's mPayment, mActivity, mListener, mPurchaseList and paymentState. A payment is stored
 * as unconsumed before it is reported and cleared only after a successful consume, so an
 * interrupted payment is replayed by a later topup or purchase update.
 */
package com.garvitia.android.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.CfgIsdk;
import com.android.billingclient.api.Purchase;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.listener.GoogleWalletTopupListener;
import com.garvitia.android.manager.listener.LoadInAppListener;
import com.garvitia.android.manager.listener.LoadVendorListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.manager.net.ResponseParser;
import com.garvitia.android.manager.net.response.BaseResponse;
import com.garvitia.android.manager.net.response.ErrorDataResponse;
import com.garvitia.android.manager.net.response.LoadInAppResponse;
import com.garvitia.android.manager.net.response.LoadVendorResponse;
import com.garvitia.android.manager.util.GoogleWalletManager;
import com.garvitia.android.model.InApp;
import com.garvitia.android.model.Payment;
import com.garvitia.android.model.Vendor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the GoogleWalletManager listener, so billing results come back into this one
 * instance's payment state.
 */
public class TopupManager implements GoogleWalletManager.GoogleWalletManagerListener {

    /**
     * Idle lets topup start work; processing means a billing flow for a fresh SKU is open;
     * reprocessing means a purchase already known is being reported again. In both non-idle states
     * onPurchasesUpdated fills mPayment from the delivered purchase.
     */
    public static final int PAYMENT_STATE_IDLE = 0;
    public static final int PAYMENT_STATE_PROCESSING_TRANSACTION = 1;
    public static final int PAYMENT_STATE_REPROCESSING_TRANSACTION = 2;

    private static TopupManager mSingletonInstance;

    private final String TAG = "Indo.TM";

    private GoogleWalletManager mBillingManager;
    /**
     * Last list delivered by onPurchasesUpdated with result 0, kept until a consume succeeds;
     * while non-empty, topup reports its first purchase instead of opening a new billing flow.
     */
    private List<Purchase> mPurchaseList;
    /**
     * Set by each topup and called at most once by finishPayment, which then clears it.
     */
    private GoogleWalletTopupListener mListener;

    /**
     * Set only by topup, and used afterwards by processPayment and the billing callbacks for
     * preferences, requests and string resources.
     */
    private Activity mActivity;
    private Payment mPayment;

    private int paymentState = PAYMENT_STATE_IDLE;

    /**
     * The first caller's activity binds the billing manager; later calls return the same instance
     * and ignore their argument.
     */
    public static TopupManager getInstance(Activity aActivity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new TopupManager(aActivity);
        }
        return mSingletonInstance;
    }

    /**
     * Passing this makes the billing manager deliver its callbacks to the overrides below.
     */
    private TopupManager(Activity aActivity) {
        mBillingManager = GoogleWalletManager.getInstance(aActivity, this);
    }

    /**
     * Reports -1 with a message on any failure, or 1 with the vendor list once every vendor has
     * its icon bitmap.
     */
    public void loadVendor(final Activity aActivity, final LoadVendorListener aListener) {
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        RequestFactory.getInstance(aActivity).postLoadVendorRequest(userId, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                ILog.d(TAG, "OnComplete - loadVendor");
                // A non-null result is an error message for an unusable response, which ends this
                // load at once.
                String errorMessage = Util.validateResponse(aActivity, aStatusCode, aResponse);
                if (errorMessage != null) {
                    aListener.onLoadVendorComplete(-1, errorMessage, null);
                    return;
                }
                LoadVendorResponse loadVendorResponse = ResponseParser.ToResponse(aResponse, LoadVendorResponse.class);
                if (loadVendorResponse == null) {
                    ILog.d(TAG, "loadVendorResponse is null");
                    aListener.onLoadVendorComplete(-1, aActivity.getString(R.string.connection_failed), null);
                } else {
                    ILog.d(TAG, "loadVendorResponse::OnComplete - status: " + loadVendorResponse.getStatus());
                    // Status 0 is the server's failure answer; its own message is passed on when
                    // the error data exists, otherwise the generic connection string.
                    if (loadVendorResponse.getStatus() == 0) {
                        ErrorDataResponse errorDataResponse = loadVendorResponse.getErrorDataResponse();
                        if (errorDataResponse == null) {
                            aListener.onLoadVendorComplete(-1, aActivity.getString(R.string.connection_failed), null);
                        } else {
                            aListener.onLoadVendorComplete(-1, errorDataResponse.getMessage(), null);
                        }
                    } else {
                        final List<Vendor> vendorList = loadVendorResponse.getVendorList();
                        if (vendorList == null) {
                            aListener.onLoadVendorComplete(-1, aActivity.getString(R.string.connection_failed), null);
                        } else {
                            // Fill each vendor's goods_code from the raw "data" array, by position
                            try {
                                // Matched by index: the nth vendor takes goods_code from the nth
                                // object of "data", and "" when that object has no such key. A
                                // missing or non-object element leaves that vendor as it was and
                                // the loop goes on, so with three vendors and two data objects the
                                // third is unchanged; a body without a "data" array skips the
                                // whole step.
                                JSONObject responseObj = new JSONObject(new String(aResponse));
                                JSONArray dataArray = responseObj.getJSONArray("data");

                                int index = 0;
                                for (Vendor vendor : vendorList) {
                                    try {
                                        JSONObject item = dataArray.getJSONObject(index);
                                        vendor.goods_code = item.optString("goods_code", "");
                                    } catch (Exception e) {}
                                    index++;
                                }
                            } catch (Exception e){}

                            // The full response text is handed to CfgIsdk with the activity and a
                            // fixed key.
                            final String response = new String(aResponse);
                            CfgIsdk.setget_preference_str(response,aActivity,CfgIsdk.set_id,"tmanage3345rres");
                            CfgIsdk.LogCfgIsdk("f_topup_improvement loadVendor GO MY "+response);

                            ILog.d(TAG, "loadVendorResponse::OnComplete - downloading images...");
                            // Counted for this load alone, so another load still downloading its
                            // icons neither resets nor adds to it.
                            final int[] downloadedImageCount = {0};
                            // Each vendor either takes its icon from internal storage and is
                            // counted at once, or starts a download whose callback counts it.
                            for (final Vendor vendor : vendorList) {
                                // The cache key is the file name from the icon URL, so vendors
                                // whose URLs end in the same file name share one stored image.
                                final String imageFilename = Util.getFileNameFromUrl(vendor.getIconUrl());
                                Bitmap savedImage = Util.loadImageFromStorage(aActivity, imageFilename);
                                if (null != savedImage) {
                                    ILog.d(TAG, "Image exist on internal storage. Skip download.");
                                    vendor.setImgBitmap(savedImage);
                                    downloadedImageCount[0]++;
                                } else {
                                    ILog.d(TAG, "Image not exist on internal storage. proceed to download...");
                                    RequestFactory.getInstance(aActivity).getImageRequestPckg(vendor.getIconUrl(), new RequestFactory.MOkHttpListener() {
                                        @Override
                                        public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                                            ILog.d(TAG, "loadVendorResponse::Download image " + vendor.getIconUrl() + " finished");
                                            ILog.d(TAG, "image.length: " + aResponse.length);
                                            Bitmap image = BitmapFactory.decodeByteArray(aResponse, 0, aResponse.length);

                                            // Save image
                                            Util.saveToInternalStorage(aActivity, imageFilename, image);

                                            vendor.setImgBitmap(image);
                                            downloadedImageCount[0]++;

                                            // Completion is reported only when this load's counter
                                            // reaches the list size. If a download never calls
                                            // back, the listener is never called for this load.
                                            if (downloadedImageCount[0] == vendorList.size()) {
                                                ILog.d(TAG, "loadVendorResponse::All image has been downloaded");
                                                ILog.d(TAG, "loadVendorResponse::OnComplete - finishing");
                                                aListener.onLoadVendorComplete(1, null, vendorList);
                                            }
                                        }
                                    });
                                }

                            }

                            // Reports here only when nothing was downloaded, including an empty
                            // list where 0 equals 0. With three vendors and two cached, the count
                            // is 2 here, so nothing is reported until the download callback brings
                            // it to 3.
                            if (downloadedImageCount[0] == vendorList.size()) {
                                ILog.d(TAG, "loadVendorResponse::All image has been downloaded");
                                ILog.d(TAG, "loadVendorResponse::OnComplete - finishing");
                                aListener.onLoadVendorComplete(1, null, vendorList);
                            }
                        }
                    }
                }
            }
        });
    }

    public void loadInAppParse(){

    }

    /**
     * Loads the items of one vendor with the same status handling and icon caching as loadVendor,
     * without the goods_code step or handing the response to CfgIsdk.
     */
    public void loadInApp(final Activity aActivity, String aVendorId, final LoadInAppListener aListener) {
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        CfgIsdk.LogCfgIsdk("Debil Blyat loadInApp");
        RequestFactory.getInstance(aActivity).postLoadInAppRequest(userId, aVendorId, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                ILog.d(TAG, "OnComplete - loadInApp");
                String errorMessage = Util.validateResponse(aActivity, aStatusCode, aResponse);
                if (errorMessage != null) {
                    aListener.onLoadInAppComplete(-1, errorMessage, null);
                    return;
                }
                LoadInAppResponse loadInAppResponse = ResponseParser.ToResponse(aResponse, LoadInAppResponse.class);
                if (loadInAppResponse == null) {
                    ILog.d(TAG, "loadInAppResponse is null");
                    aListener.onLoadInAppComplete(-1, aActivity.getString(R.string.connection_failed), null);
                } else {
                    ILog.d(TAG, "loadInAppResponse::OnComplete - status: " + loadInAppResponse.getStatus());
                    if (loadInAppResponse.getStatus() == 0) {
                        ErrorDataResponse errorDataResponse = loadInAppResponse.getErrorDataResponse();
                        if (errorDataResponse == null) {
                            aListener.onLoadInAppComplete(-1, aActivity.getString(R.string.connection_failed), null);
                        } else {
                            aListener.onLoadInAppComplete(-1, errorDataResponse.getMessage(), null);
                        }
                    } else {
                        final List<InApp> inAppList = loadInAppResponse.getInAppList();
                        if (inAppList == null) {
                            aListener.onLoadInAppComplete(-1, aActivity.getString(R.string.connection_failed), null);
                        } else {
                            ILog.d(TAG, "loadInAppResponse::OnComplete - downloading images...");
                            // Counted for this load alone, as in loadVendor; completion comes
                            // either at the end of the loop when all icons were cached or from the
                            // download callback that brings the count to the list size.
                            final int[] downloadedImageCount = {0};
                            for (final InApp inApp : inAppList) {
                                final String imageFilename = Util.getFileNameFromUrl(inApp.getIconUrl());
                                Bitmap savedImage = Util.loadImageFromStorage(aActivity, imageFilename);
                                if (null != savedImage) {
                                    ILog.d(TAG, "Image exist on internal storage. Skip download.");
                                    inApp.setImgBitmap(savedImage);
                                    downloadedImageCount[0]++;
                                } else {
                                    ILog.d(TAG, "Image not exist on internal storage. proceed to download...");
                                    RequestFactory.getInstance(aActivity).getImageRequestPckg(inApp.getIconUrl(), new RequestFactory.MOkHttpListener() {
                                        @Override
                                        public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                                            ILog.d(TAG, "loadInAppResponse::Download image " + inApp.getIconUrl() + " finished");
                                            ILog.d(TAG, "image.length: " + aResponse.length);
                                            Bitmap image = BitmapFactory.decodeByteArray(aResponse, 0, aResponse.length);

                                            // Save image
                                            Util.saveToInternalStorage(aActivity, imageFilename, image);

                                            inApp.setImgBitmap(image);
                                            downloadedImageCount[0]++;

                                            if (downloadedImageCount[0] == inAppList.size()) {
                                                ILog.d(TAG, "loadInAppResponse::All image has been downloaded");
                                                ILog.d(TAG, "loadInAppResponse::OnComplete - finishing");
                                                aListener.onLoadInAppComplete(1, null, inAppList);
                                            }
                                        }
                                    });
                                }
                            }

                            // Covers the all-cached case and an empty item list, where the count
                            // already equals the size.
                            if (downloadedImageCount[0] == inAppList.size()) {
                                ILog.d(TAG, "loadInAppResponse::All image has been downloaded");
                                ILog.d(TAG, "loadInAppResponse::OnComplete - finishing");
                                aListener.onLoadInAppComplete(1, null, inAppList);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts or resumes a purchase only when no payment is in progress; its outcome reaches
     * aListener through finishPayment.
     */
    public void topup(Activity aActivity,
                      String aSku,
                      String aVendorId,
                      String aUserId,
                      String aServerId,
                      String aCharacterId,
                      String aInGameName,
                      GoogleWalletTopupListener aListener) {
        ILog.d(TAG, "Topup::SKU: " + aSku+", paymentState: "+paymentState);
        // Assigned before the state check, so a call while a payment is running starts nothing but
        // replaces the listener that will get that payment's result.
        mListener = aListener;
        CfgIsdk.LogCfgIsdk("____________");
        CfgIsdk.LogCfgIsdk("aSku "+aSku);
        CfgIsdk.LogCfgIsdk("aVendorId "+aVendorId);
        CfgIsdk.LogCfgIsdk("aUserId "+aUserId);
        CfgIsdk.LogCfgIsdk("aServerId "+aServerId);
        CfgIsdk.LogCfgIsdk("aCharacterId "+aCharacterId);
        CfgIsdk.LogCfgIsdk("aInGameName "+aInGameName);
        CfgIsdk.LogCfgIsdk("aListener "+aListener);
        CfgIsdk.LogCfgIsdk("aActivity "+aActivity);
        CfgIsdk.LogCfgIsdk("____________");
        if(paymentState == PAYMENT_STATE_IDLE) {
            CfgIsdk.LogCfgIsdk("Alpha 20");
            // A stored unconsumed payment takes priority over the requested SKU, and the other
            // arguments of this call are not used on this path.
            Payment payment = SharedPreferencesManager.getInstance(aActivity).getUnconsumedPayment();
            if (payment != null) {
                CfgIsdk.LogCfgIsdk("Alpha 21");
                // Set on both branches before processPayment, which uses it for preferences, the
                // request and string resources.
                mActivity = aActivity;
                ILog.d(TAG, "Execute pending transaction: " + payment.getSku());
                paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                mPayment = payment;
                processPayment();
            } else {
                mActivity = aActivity;
                // A fresh payment carries this call's game details; the purchase fields are added
                // once billing reports the purchase.
                mPayment = new Payment();
                mPayment.setVendorId(aVendorId);
                mPayment.setUserId(aUserId);
                mPayment.setServerId(aServerId);
                mPayment.setCharacterId(aCharacterId);
                mPayment.setInGameName(aInGameName);
                mPayment.setSku(aSku);
                // A purchase that billing already delivered but that has not been consumed is
                // reported instead of buying again. Only the first entry is used, and its SKU,
                // order id, token and time replace the requested SKU while vendor, user, server,
                // character and name come from this call.
                if (mPurchaseList != null && mPurchaseList.size() > 0) {
                    CfgIsdk.LogCfgIsdk("Alpha 22");
                    Purchase purchase = mPurchaseList.get(0);
                    mPayment.setSku(purchase.getSku());
                    mPayment.setOrderId(purchase.getOrderId());
                    mPayment.setPurchaseToken(purchase.getPurchaseToken());
                    // Purchase time in milliseconds, turned into its decimal string by
                    // concatenating with "".
                    mPayment.setPurchaseDate(""+purchase.getPurchaseTime());
                    paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                    processPayment();
                } else {
                    CfgIsdk.LogCfgIsdk("Alpha 23");
                    paymentState = PAYMENT_STATE_PROCESSING_TRANSACTION;
                    // The result arrives later through onPurchasesUpdated, which finds the state
                    // at processing and fills mPayment.
                    mBillingManager.initiatePurchaseFlow(aSku);
                }
            }
        }
    }

    /**
     * Result codes passed on: 1 success with the payment, -1 server or billing error, -2 canceled
     * purchase flow, -3 failed consume. The state returns to idle first, and the listener is
     * dropped after the call so a payment result is delivered once.
     */
    private void finishPayment(int aError, String aMessage, Payment aPayment) {
        paymentState = PAYMENT_STATE_IDLE;
        if (mListener != null) {
            mListener.onTopupComplete(aError, aMessage, aPayment);
            mListener = null;
        }
    }

    // Stores the payment as unconsumed, reports it to the server, then consumes the purchase
    private void processPayment() {
        CfgIsdk.LogCfgIsdk("do processPayment top ");
        CfgIsdk.LogCfgIsdk("mPayment.getUserId() "+ mPayment.getServerId());
        CfgIsdk.LogCfgIsdk("mPayment.getUserId() "+ mPayment.getUserId());
        CfgIsdk.LogCfgIsdk("mPayment.getOrderId() "+ mPayment.getOrderId());
        CfgIsdk.LogCfgIsdk("mPayment.getSku() "+ mPayment.getSku());
        CfgIsdk.LogCfgIsdk("mPayment.getCharacterId() "+ mPayment.getCharacterId());
        CfgIsdk.LogCfgIsdk("mPayment.getPurchaseToken() "+ mPayment.getPurchaseToken());
        // Stored before the request, so if the request fails or the process ends, the payment
        // stays saved and is replayed by the next topup or by onPurchasesUpdated while idle. No
        // failure path below clears it; only a successful consume does.
        SharedPreferencesManager.getInstance(mActivity).setUnconsumedPayment(mPayment);
        RequestFactory.getInstance(mActivity).postPaymentRequest(mPayment.getUserId(), mPayment.getVendorId(),
                                                                 mPayment.getSku(), mPayment.getOrderId(), mPayment.getServerId(),
                                                                 mPayment.getCharacterId(), mPayment.getInGameName(),
                                                                 mPayment.getPurchaseToken(), mPayment.getPurchaseDate(),new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                ILog.d(TAG, "OnComplete - processPayment");
                String errorMessage = Util.validateResponse(mActivity, aStatusCode, aResponse);
                if (errorMessage != null) {
                    finishPayment(-1, errorMessage, null);
                    return;
                }
                // Null means the body could not be parsed into the base response, which ends the
                // payment with -1.
                BaseResponse paymentResponse = ResponseParser.ToResponse(aResponse, BaseResponse.class);
                if (paymentResponse == null) {
                    try {
                        finishPayment(-1, "No Payment Response " , null);
                        return;
                    }catch (Exception e) {}
                }
                ILog.d(TAG, "paymentResponse is xXx");
                if(paymentResponse == null){
                    ILog.d(TAG, "paymentResponse is null");
                    finishPayment(-1, mActivity.getString(R.string.connection_failed), null);
                }else {
                    ILog.d(TAG, "paymentResponse  "+paymentResponse);
                    // Stays 0, and so counts as a server failure, if reading the status throws
                    // ClassCastException.
                    int status = 0;

                    try {
                        status = paymentResponse.getStatus();
                    }catch(ClassCastException exception){
                    }

                    ILog.d(TAG, "paymentResponse::OnComplete - status: " + status);
                    // Failure paths here keep the stored payment and mPurchaseList, so the same
                    // purchase is reported again on the next topup.
                    if (status == 0) {
                        ErrorDataResponse errorDataResponse = paymentResponse.getErrorDataResponse();
                        if (errorDataResponse == null) {
                            finishPayment(-1, mActivity.getString(R.string.connection_failed), null);
                        } else {
                            finishPayment(-1, errorDataResponse.getMessage(), null);
                        }
                    } else {
                        ILog.d(TAG, "paymentResponse::OnComplete - finishing");
                        ILog.d(TAG, "paymentResponse::OnComplete - proceed to consume");
                        // Only a server-accepted payment is consumed; the outcome comes back in
                        // onConsumeFinished, which still reads mPayment.
                        mBillingManager.consumeAsync(mPayment.getPurchaseToken());
                    }
                }

            }
        });
    }

    /**
     * Nothing to do here; purchases are started only from topup.
     */
    @Override
    public void onBillingClientSetupFinished() {}

    /**
     * Result 0 is the billing library's OK code.
     */
    @Override
    public void onConsumeFinished(String token, int result) {
        ILog.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);
        if (result == 0) {
            ILog.d(TAG, "Consumption successful. Provisioning.");
            // Clearing both the stored payment and the cached purchase list makes the next topup
            // open a new billing flow instead of replaying this one.
            SharedPreferencesManager.getInstance(mActivity).clearUnconsumedPayment();
            mPurchaseList = null;
            finishPayment(1, "", mPayment);
        } else {
            ILog.d(TAG, "Consumption failed.");
            // The stored payment and purchase list are kept, so the next topup reports and
            // consumes this purchase again.
            finishPayment(-3, "Google Wallet consumption failed", null);
        }
        ILog.d(TAG, "End consumption flow.");
    }

    /**
     * Result 0 carries purchases; 1 is a canceled flow and becomes -2, and 4, 5 and 7 map to the
     * item-unavailable, developer-error and already-purchased messages below.
     */
    @Override
    public void onPurchasesUpdated(int aBillingResultCode, List<Purchase> purchaseList) {
        ILog.d(TAG, "On purchases updated, aBillingResultCode: " + aBillingResultCode);
        if (aBillingResultCode == 0) {
            ILog.d(TAG, "Topup exist, purchaseList.size: " + purchaseList.size());
            // Kept even when no topup is running, so a later topup uses the first purchase instead
            // of buying again.
            mPurchaseList = purchaseList;
            for (Purchase purchase : purchaseList) {
                ILog.d(TAG, "Buying: " + purchase.getSku() + " with purchaseToken: " + purchase.getPurchaseToken() + " and /n original jsonData: " + purchase.getOriginalJson());
                // While idle, a delivered purchase only triggers a replay of a stored unconsumed
                // payment, if one exists, and the loop stops after the first purchase either way.
                if(paymentState == PAYMENT_STATE_IDLE) {
                    Payment payment = SharedPreferencesManager.getInstance(mActivity).getUnconsumedPayment();
                    if (payment != null) {
                        ILog.d(TAG, "Execute pending transaction: " + payment.getSku());
                        paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                        mPayment = payment;
                        processPayment();
                    }
                    return;
                }
                CfgIsdk.LogCfgIsdk("XS purchase " + purchase.getOriginalJson());
                // Runs once per purchase in the list, each time writing into the shared mPayment
                // and starting a report for it.
                mPayment.setOrderId(purchase.getOrderId());
                mPayment.setSku(purchase.getSku());
                mPayment.setPurchaseDate(""+purchase.getPurchaseTime());
                mPayment.setPurchaseToken(purchase.getPurchaseToken());
                processPayment();
            }
        } else if (aBillingResultCode == 1) {
            finishPayment(-2, "", null);
        } else if (aBillingResultCode == 4) {
            finishPayment(-1, "Item " + mPayment.getSku() + " is not available for purchase.", null);
        } else if (aBillingResultCode == 5) {
            finishPayment(-1, "Developer error. Please contact customer service", null);
        } else if (aBillingResultCode == 7) {
            finishPayment(-1, "Item " + mPayment.getSku() + " has been purchased before", null);
        } else {
            finishPayment(-1, "Transaction failed", null);
        }
    }
}
