/*
 * Lists the purchasable items for one vendor and starts a purchase when one is tapped. init
 * inflates the layout and wires the close button. onPush then asks TopupManager for the vendor's
 * items, builds one image button per item on error code 1, and otherwise shows the message before
 * dismissing the view. A tap goes either to a Google wallet topup through TopupManager or to a web
 * payment page, pushed as a WebViewViewController, depending on the vendor code. setVendor must be
 * called before onPush or any purchase, because those paths dereference mVendor directly.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.TopupManager;
import com.garvitia.android.manager.listener.GoogleWalletTopupListener;
import com.garvitia.android.manager.listener.LoadInAppListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.InApp;
import com.garvitia.android.model.Payment;
import com.garvitia.android.model.Vendor;

import java.util.List;

public class ChooseInAppItemViewController extends ViewController {

    /**
     * Tag used only for the ILog debug lines in generateInAppImageView and resize.
     */
    private final String TAG = "Indo.CPCVC";
    private Vendor mVendor;
    private String mCharacterId;
    private String mInGameName;
    private TopupListener mListener;
    private String mServerId;
    private boolean mIsBindAccountMode = false;
    /**
     * When true, onPop dismisses the whole view and reports -2 to the listener; when false, onPop
     * does nothing.
     */
    private boolean mIsExitOnClose = false;

    public ChooseInAppItemViewController(Activity aActivity) {
        super(aActivity);
    }

    public void setIsBindAccountMode(boolean aIsBindAccountMode) {
        mIsBindAccountMode = aIsBindAccountMode;
    }

    public void setTopupListener(TopupListener aListener) {
        mListener = aListener;
    }

    public void setVendor(Vendor aVendor) {
        mVendor = aVendor;
    }

    public void setServerId(String aServerId) {
        mServerId = aServerId;
    }

    public void setCharacterId(String aCharacterId) {
        mCharacterId = aCharacterId;
    }

    public void setInGameName(String aInGameName) {
        mInGameName = aInGameName;
    }

    public void setExitOnClose(boolean aIsExitOnClose) {
        mIsExitOnClose = aIsExitOnClose;
    }

    @Override
    public void init() {
        CfgIsdk.LogCfgIsdk("Alpha 2");
        // The inflated root is cast to FrameLayout, so choose_inapp_item_layout must have a
        // FrameLayout at its root or init throws ClassCastException.
        mView = (FrameLayout)LayoutInflater.from(mActivity).inflate(R.layout.choose_inapp_item_layout, null);

        final ImageButton xButton = (ImageButton)mView.findViewById(R.id.x_button);
        xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only pops this controller off the navigation stack; any exit-on-close reporting
                // happens in onPop.
                mNavigation.popViewController();
            }
        });

        // Caps the frame height before the item list is loaded, so the empty frame already fits
        // the screen.
        resize();
    }

    @Override
    public void onPush() {
        // The loading indicator stays up until the listener fires; closeLoading is the first step
        // in both outcomes.
        mNavigation.showLoading();
        TopupManager.getInstance(mActivity).loadInApp(mActivity, mVendor.getId(), new LoadInAppListener() {
            @Override
            public void onLoadInAppComplete(int aErrorCode, String aMessage, final List<InApp> aInAppList) {
                mNavigation.closeLoading();
                // Error code 1 is success here. Any other code shows aMessage, and acknowledging
                // it dismisses the entire navigation view rather than popping back one screen.
                if (aErrorCode == 1) {
                    generateInAppImageView(aInAppList);
                }
                else {
                    mNavigation.showStatusPopup(aMessage, new PopupViewListener() {
                        @Override
                        public void onCallback() {
                            mNavigation.dismissView();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPop() {
        // Reports -2 with a null payment, the code this class uses when the screen closes without
        // a purchase.
        if (mIsExitOnClose) {
            mNavigation.dismissView_v3t(mListener);
            if (mListener != null) {
                mListener.onTopupComplete(-2, null);
            }
        }
    }

    /**
     * Buys with the vendor's own goods_code instead of an item's code.
     */
    public void generateInAppImageViewAction() {
        CfgIsdk.LogCfgIsdk(":STOP HERE  NO");
        generateInAppImageViewAction(mVendor.goods_code);
    }
    /**
     * Branches on the passed goods code itself, not on the vendor code. "google" starts the Google
     * wallet topup with that code as the goods code, and any other value opens the web payment
     * page for it. A null aGoodsCode throws at the equals call. This path does not call
     * Garvitia.isGooglePlayServicesAvailable first.
     */
    public void generateInAppImageViewAction_Mods(final String aGoodsCode) {
        CfgIsdk.LogCfgIsdk(":STOP HERE  K ");
        if(aGoodsCode.equals("google")) {
            CfgIsdk.LogCfgIsdk("inApp_getCode f_topup_improvement " + aGoodsCode);
            mNavigation.showLoading();
            // The last user id is read from shared preferences at call time, so the topup is
            // charged to whichever account logged in most recently.
            TopupManager.getInstance(mActivity).topup(mActivity, aGoodsCode, mVendor.getCode(), SharedPreferencesManager.getInstance(mActivity).getLastUserId(), mServerId, mCharacterId, mInGameName, new GoogleWalletTopupListener() {
                @Override
                public void onTopupComplete(int aErrorCode, String aMessage, final Payment aPayment) {
                    mNavigation.closeLoading();
                    // CfgIsdk is handed every result, success or failure, before any popup is
                    // shown.
                    CfgIsdk.onTopupComplete(aErrorCode, aPayment, mActivity);
                    CfgIsdk.LogCfgIsdk("Alpha 10");
                    // On success the popup must be acknowledged before the view is dismissed and
                    // the listener receives code 1 with the payment. On failure with a null or
                    // empty message nothing is shown, and the user stays on the item list.
                    if (aErrorCode == 1) {
                        CfgIsdk.LogCfgIsdk("Alpha 12");
                        mNavigation.showStatusPopup(mActivity.getString(R.string.topup_successful), new PopupViewListener() {
                            @Override
                            public void onCallback() {
                                mNavigation.dismissView_v3t(mListener);
                                if (mListener != null) {
                                    CfgIsdk.LogCfgIsdk("Alpha 13");
                                    mListener.onTopupComplete(1, aPayment);
                                }
                            }
                        });
                    }
                    else if (aMessage != null && !aMessage.isEmpty()) {
                        CfgIsdk.LogCfgIsdk("Alpha 11");
                        mNavigation.showStatusPopup(aMessage, null);
                    }
                }
            });
        }
        else
        {
            final WebViewViewController controller = new WebViewViewController(mActivity);
            controller.setNavigationController(mNavigation);
            String url = "";
            boolean newPayment = true;
            if (newPayment) {
                url = RequestFactory.getWebPaymentUrl(mActivity, mCharacterId, mInGameName,
                        mServerId, aGoodsCode, mVendor.getId());
            }

            controller.setUrl(url);
            // init runs before the push, so the web controller's view and URL are set up by the
            // time navigation displays it.
            controller.init();
            mNavigation.pushViewController(controller);
        }
    }


    /**
     * Branches on the vendor code. Google vendors pass the Play Services check and then run a
     * wallet topup with the vendor's goods_code. Any other vendor gets a web payment page built
     * from the character, server, goods code and vendor id.
     */
    public void generateInAppImageViewAction(final String aGoodsCode) {
        String goods_code = mVendor.goods_code;
        CfgIsdk.LogCfgIsdk(":DDD mVendor.goods_code  "+mVendor.goods_code);
        CfgIsdk.LogCfgIsdk("Alpha 9");

        if(mVendor.getCode().equals("google")) {


            // If Play Services is unavailable the method returns before showing loading, so the
            // item list stays as it was. CfgIsdk.InterfaceExit_Topup is passed on to Garvitia
            // unchanged.
            if (!Garvitia.isGooglePlayServicesAvailable(mActivity, CfgIsdk.InterfaceExit_Topup)) {
                CfgIsdk.LogCfgIsdk("isGooglePlayServicesAvailable Blocked 4");
                return;
            }

            mNavigation.showLoading();
            TopupManager.getInstance(mActivity).topup(mActivity, goods_code, mVendor.getCode(), SharedPreferencesManager.getInstance(mActivity).getLastUserId(), mServerId, mCharacterId, mInGameName, new GoogleWalletTopupListener() {
                @Override
                public void onTopupComplete(int aErrorCode, String aMessage, final Payment aPayment) {
                    mNavigation.closeLoading();
                    CfgIsdk.onTopupComplete(aErrorCode, aPayment, mActivity);
                    CfgIsdk.LogCfgIsdk("Alpha 10");
                    if (aErrorCode == 1) {
                        CfgIsdk.LogCfgIsdk("Alpha 12");
                        mNavigation.showStatusPopup(mActivity.getString(R.string.topup_successful), new PopupViewListener() {
                            @Override
                            public void onCallback() {
                                // The listener is handed to dismissView_v3t before this block
                                // calls it directly with code 1 and the payment.
                                mNavigation.dismissView_v3t(mListener);
                                if (mListener != null) {
                                    CfgIsdk.LogCfgIsdk("Alpha 13");
                                    mListener.onTopupComplete(1, aPayment);
                                }
                            }
                        });
                    } else if (aMessage != null && !aMessage.isEmpty()) {
                        CfgIsdk.LogCfgIsdk("Alpha 11");
                        mNavigation.showStatusPopup(aMessage, null);
                    }
                }
            });
        }
        else
        {
            final WebViewViewController controller = new WebViewViewController(mActivity);
            controller.setNavigationController(mNavigation);
            String url = "";
            boolean newPayment = true;
            if (newPayment) {
                url = RequestFactory.getWebPaymentUrl(mActivity, mCharacterId, mInGameName,
                        mServerId, goods_code, mVendor.getId());
            }

            controller.setUrl(url);
            controller.init();
            mNavigation.pushViewController(controller);
        }
    }

    /**
     * Appends one transparent image button per item to in_app_list_layout. Each button is sized
     * from the topup_item dimension resources and starts the purchase flow for that item when
     * clicked. An empty list adds no buttons. Buttons are appended without clearing, so a second
     * call shows every item twice.
     */
    private void generateInAppImageView(final List<InApp> aInAppList) {

        CfgIsdk.LogCfgIsdk("Alpha");
        LinearLayout itemListLayout = (LinearLayout)mView.findViewById(R.id.in_app_list_layout);
        for (final InApp inApp : aInAppList) {
            ILog.d(TAG, "generating in app: " + inApp.getName());

            Bitmap inAppBitmap = inApp.getImgBitmap();

            ImageButton inAppButton = new ImageButton(mActivity);
            inAppButton.setImageBitmap(inAppBitmap);

            // Both MATCH_PARENT values are replaced just below by the rounded dimension resources;
            // for example, a height dimension of 120.6 px becomes 121.
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            float height = mActivity.getResources().getDimension(R.dimen.topup_item_height);
            params.height = Math.round(height);
            float width = mActivity.getResources().getDimension(R.dimen.topup_item_width);
            params.width = Math.round(width);
            // The same rounded padding dimension is applied as the margin on all four sides.
            int margin = Math.round(mActivity.getResources().getDimension(R.dimen.topup_item_padding));
            params.setMargins(margin, margin, margin, margin);
            inAppButton.setLayoutParams(params);
            inAppButton.setBackgroundColor(Color.TRANSPARENT);
            // CENTER draws the bitmap at its own pixel size, centred in the button, without
            // scaling it.
            inAppButton.setScaleType(ImageView.ScaleType.CENTER);
            inAppButton.setAdjustViewBounds(true);
            inAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Each listener captures its own final loop variable, so every button passes
                    // that item's code.
                    generateInAppImageViewAction(inApp.getCode());
                }

            });
            itemListLayout.addView(inAppButton);

        }

        // Runs resize again once the buttons are in place.
        resize();
    }

    /**
     * Caps the frame height at the screen height minus two fab margins. For example, a 600 px
     * frame dimension on a 540 px tall screen with a 16 px margin gives tHeight 508, so the frame
     * becomes 508. On a 1080 px screen, vHeight 600 is kept. The existing layout params object is
     * changed in place.
     */
    private void resize() {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();

        FrameLayout frame = (FrameLayout)mView.findViewById(R.id.choose_inapp_item_frame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)frame.getLayoutParams();
        int vHeight = Math.round(mActivity.getResources().getDimension(R.dimen.choose_payment_channel_frame_height));
        int tHeight = metrics.heightPixels - Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin)) * 2;
        ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);

        if (vHeight > tHeight) {
            params.height = tHeight;
        }
        else {
            params.height = vHeight;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        // heightPixels changes with orientation, so the cap is recomputed after every
        // configuration change.
        resize();
    }

}
