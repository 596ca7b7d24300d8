/*
 * Shows a vendor picker in the top-up flow and hands the chosen vendor to a
 * ChooseInAppItemViewController. init inflates the layout, wires the close button to pop
 * navigation and hides the main panel. onPush shows loading and asks TopupManager for vendors. On
 * success with more than one vendor, it reveals the main panel and builds one image button per
 * vendor. With a single vendor, it shows the backup panel and builds the item controller at once.
 * init must run before onPush, because the load callback touches view_main and view_backup.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.CfgIsdk;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.TopupManager;
import com.garvitia.android.manager.listener.LoadVendorListener;
import com.garvitia.android.model.Vendor;

import java.util.List;

public class ChooseVendorViewController extends ViewController {
	/**
	 * Tag passed to ILog.d for the vendor and resize debug lines below.
	 */
	private final String TAG = "Indo.CPCVC";
	
	private boolean mIsBindAccountMode = false;
	private TopupListener mListener;
	/**
	 * Server id, character id and character name are read each time an item controller is built,
	 * so the setters apply only if called before the vendor load completes or before a vendor
	 * button is clicked.
	 */
	private String mServerId, mCharacterId, mCharacterName, mGoodsId,
			mGoodsName, mCustomParameters;
	/**
	 * Two alternative panels of the inflated layout. init hides the main one, and the load
	 * callback decides which one is visible from the vendor count.
	 */
	View view_backup, view_main;

	public ChooseVendorViewController(Activity aActivity) {
		super(aActivity);
	}

	public void setIsBindAccountMode(boolean aIsBindAccountMode) {
		mIsBindAccountMode = aIsBindAccountMode;
	}

	public TopupListener getTopupListener() {
		return mListener;
	}

	public void setTopupListener(TopupListener aListener) {
		mListener = aListener;
	}

	public void setServerId(String aServerId) {
		mServerId = aServerId;
	}

	public void setCharacterId(String aCharacterId) {
		mCharacterId = aCharacterId;
	}

	public void setCharacterName(String aCharacterName) {
		mCharacterName = aCharacterName;
	}

	public void setGoodsId(String aGoodsId) {
		mGoodsId = aGoodsId;
	}

	public void setGoodsName(String aGoodsName) {
		mGoodsName = aGoodsName;
	}

	public void setCustomParameters(String aCustomParameters) {
		mCustomParameters = aCustomParameters;
	}

	@Override
	public void init() {
		mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.choose_vendor_layout, null);

		final ImageButton xButton = (ImageButton) mView
				.findViewById(R.id.x_button);
		xButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNavigation.popViewController();
			}
		});
		
		view_backup = mView.findViewById(R.id.view_backup);
		view_main = mView.findViewById(R.id.view_main);
		
		// Main panel stays hidden until the load reports more than one vendor, so no empty list is
		// shown while loading.
		view_main.setVisibility(View.GONE);
		
	}

	@Override
	public void onPush() {
		// Loading is shown here and closed as the first step of the callback, on both the success
		// and failure paths.
		mNavigation.showLoading();
		
		TopupManager topupManager = TopupManager.getInstance(mActivity);
		
		CfgIsdk.LogCfgIsdk("f_topup_error " + "");
		
		topupManager.loadVendor(mActivity,
								new LoadVendorListener() {
									@Override
									public void onLoadVendorComplete(
											int aErrorCode, String aMessage,
											List<Vendor> aVendorList) {
										mNavigation.closeLoading();
										
										// Only code 1 is treated as success, and only that branch
										// reads the vendor list.
										if (aErrorCode == 1) {
											CfgIsdk.LogCfgIsdk("f_topup_error " + aVendorList.size());
											
											// For example, 3 vendors leads to a button list, while
											// 1 vendor skips the picker and goes straight to item
											// selection.
											if (aVendorList.size() > 1) {
												
												if (mView != null) {
													view_main.setVisibility(View.VISIBLE);
												}
												
												generateVendorImageView(aVendorList);
											} else {
												
												if (mView != null) {
													view_backup.setVisibility(View.VISIBLE);
													view_main.setVisibility(View.GONE);
												}
												
												// Single-vendor path: the controller gets the stored
												// ids and listener plus setExitOnClose(true), and is
												// initialised before generateInAppImageViewAction
												// runs.
												Vendor vendor = aVendorList
														.get(0);
												ChooseInAppItemViewController controller = new ChooseInAppItemViewController(
														mActivity);
												controller
														.setNavigationController(mNavigation);
												controller
														.setTopupListener(mListener);
												controller.setVendor(vendor);
												controller
														.setServerId(mServerId);
												controller
														.setCharacterId(mCharacterId);
												controller
														.setInGameName(mCharacterName);
												controller
														.setExitOnClose(true);
												controller.init();
												controller
														.generateInAppImageViewAction();
											}
										} else {
											// Failure shows the server message, and acknowledging
											// the popup dismisses the whole view.
											mNavigation
													.showStatusPopup(
															aMessage,
															new PopupViewListener() {
																@Override
																public void onCallback() {
																	mNavigation
																			.dismissView();
																}
															});
										}
									}
								});
	}

	/**
	 * Finds the list container, appends one styled ImageButton per vendor in list order, then
	 * clamps the frame height.
	 */
	private void generateVendorImageView(List<Vendor> aVendorList) {
		LinearLayout itemListLayout = (LinearLayout) mView
				.findViewById(R.id.vendor_list_layout);
		for (final Vendor vendor : aVendorList) {
			ILog.d(TAG, "generating vendor: " + vendor.getName());
			Bitmap vendorBitmap = vendor.getImgBitmap();
			ImageButton vendorButton = new ImageButton(mActivity);
			vendorButton.setImageBitmap(vendorBitmap);

			// The MATCH_PARENT values are overwritten at once by fixed sizes. getDimension returns
			// pixels as a float, which Math.round turns into an int, e.g. 40.6 becomes 41.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			params.height = Math.round(mActivity.getResources().getDimension(
					R.dimen.topup_item_height));
			params.width = Math.round(mActivity.getResources().getDimension(
					R.dimen.topup_item_width));
			int margin = Math.round(mActivity.getResources().getDimension(
					R.dimen.topup_item_padding));
			params.setMargins(margin, margin, margin, margin);
			vendorButton.setLayoutParams(params);
			vendorButton.setBackgroundColor(Color.TRANSPARENT);
			vendorButton.setScaleType(ImageView.ScaleType.CENTER);
			vendorButton.setAdjustViewBounds(true);

			// The click handler captures this loop's vendor. The controller values are read at
			// click time, so they reflect the setters as they stand when the user taps.
			vendorButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChooseInAppItemViewController controller = new ChooseInAppItemViewController(
							mActivity);
					controller.setNavigationController(mNavigation);
					controller.setTopupListener(mListener);
					controller.setVendor(vendor);
					controller.setServerId(mServerId);
					controller.setCharacterId(mCharacterId);
					controller.setInGameName(mCharacterName);

					controller.generateInAppImageViewAction();
					
					boolean check = false;
					
					if (check) {
						controller.init();
						mNavigation.pushViewController(controller);
					}
				}
			});

			itemListLayout.addView(vendorButton);
		}

		// Runs once after all buttons are added, so the frame is sized with the list in place.
		resize();
	}
	
	// Clamp the frame height to the screen height minus the margins
	private void resize() {
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();

		FrameLayout frame = (FrameLayout) mView
				.findViewById(R.id.choose_payment_channel_frame);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame
				.getLayoutParams();
		int vHeight = Math.round(mActivity.getResources().getDimension(
				R.dimen.choose_payment_channel_frame_height));
		// Example: heightPixels 1080 and fab_margin 16 px give tHeight 1080 − 32 = 1048. A vHeight
		// of 1200 is then cut to 1048, while 900 is kept.
		int tHeight = metrics.heightPixels
				- (Math.round(mActivity.getResources().getDimension(
						R.dimen.fab_margin)) * 2);

		ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);
		if (vHeight > tHeight) {
			params.height = tHeight;
		} else {
			params.height = vHeight;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Screen height changes on rotation, so the clamp is recomputed from the new display
		// metrics.
		resize();
	}
}
