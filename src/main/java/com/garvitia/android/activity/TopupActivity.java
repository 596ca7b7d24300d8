package com.garvitia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.ChooseVendorViewController;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.model.Payment;

import java.util.ArrayList;

/**
 * Full-screen top-up host; it pushes the vendor-choice screen for the server and character given
 * in the "aServerId", "aCharacterId" and "aCharacterName" extras and closes when the top-up ends.
 */
public class TopupActivity extends Activity implements TopupListener {

	private ArrayList<NavigationController> mNavigatorList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The login layout is reused as the container for the navigation stack.
		setContentView(R.layout.activity_login);

		mNavigatorList = new ArrayList<NavigationController>();

		NavigationController nav = new NavigationController(this);
		mNavigatorList.add(nav);

		Intent intent = getIntent();
		ChooseVendorViewController viewController = new ChooseVendorViewController(this);
		// This activity receives the end of the top-up through onTopupComplete.
		viewController.setTopupListener(this);
		viewController.setServerId(intent.getStringExtra("aServerId"));
		viewController.setCharacterId(intent.getStringExtra("aCharacterId"));
		viewController.setCharacterName(intent.getStringExtra("aCharacterName"));
		viewController.init();
		nav.pushViewController(viewController);
	}

	/**
	 * The screens have already handed the result to CfgIsdk; this only closes the activity.
	 */
	@Override
	public void onTopupComplete(int aErrorCode, Payment aPayment) {
		onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Garvitia.getInstance(this).onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		Garvitia.getInstance(this).onStop(this);
	}

	@Override
	public void onConfigurationChanged(Configuration aNewConfig) {
		super.onConfigurationChanged(aNewConfig);
		Garvitia.getInstance(this).onConfigurationChanged_local(aNewConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Garvitia.getInstance(this).onDestroy_lib(this, false);
	}

	/**
	 * Results go only to the Garvitia instance; super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Garvitia.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Garvitia.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
