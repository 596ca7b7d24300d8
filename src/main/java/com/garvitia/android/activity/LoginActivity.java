/*
 * Runs the login flow in a full-screen window and hands the outcome on. onCreate builds one
 * NavigationController with a ChooseLoginChannelViewController, whose AuthenticationListener is
 * this activity. When that controller calls onAuthenticated, the error code and account go to
 * CfgIsdk.AuthLogin and the activity closes through onBackPressed. Focus gains, configuration
 * changes, results and permission callbacks are forwarded to the Garvitia singleton, several with
 * a CfgIsdk log line first.
 */
package com.garvitia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.ChooseLoginChannelViewController;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.model.Account;

import java.util.ArrayList;

public class LoginActivity extends Activity implements AuthenticationListener {

	/**
	 * Holds the single navigation controller built in onCreate.
	 */
	private ArrayList<NavigationController> mNavigatorList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int xml_layout = R.layout.activity_login;
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		}

		setContentView(xml_layout);
		mNavigatorList = new ArrayList<NavigationController>();
		
		NavigationController nav = new NavigationController(this);
		mNavigatorList.add(nav);
		
		ChooseLoginChannelViewController viewController = new ChooseLoginChannelViewController(this);
		// Registering this activity is how the login result comes back into onAuthenticated.
		viewController.setAuthenticationListener(this);
		viewController.init();
		nav.pushViewController(viewController);


		boolean rt = false;
		if(rt)
			CfgIsdk.Alert_("LogCfgIsdk in fail",this);

	}
	
	/**
	 * Called by the login-channel controller with an error code, an account and a message, and the
	 * message is not used here. The code and account go to CfgIsdk.AuthLogin unchanged, whatever
	 * the code is, since there is no branch on it. The screen is closed afterwards.
	 */
	@Override
	public void onAuthenticated(int aErrorCode, Account aAccount, String message) {

		CfgIsdk.LogCfgIsdk("onAuthenticated-ok");
		CfgIsdk.LogCfgIsdk("f_test_device_update  STOP Here Debill AY ");


		CfgIsdk.LogCfgIsdk("onAuthenticated x12");
		CfgIsdk.AuthLogin(aErrorCode, aAccount, LoginActivity.this);


		// Runs only after AuthLogin returns, so this activity is still open while CfgIsdk handles
		// the result.
		onBackPressed();
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		CfgIsdk.LogCfgIsdk("onWindowFocusChanged x12");

		// Only focus gains are forwarded; a loss of focus is logged above but not passed to
		// Garvitia.
		if(hasFocus) {
			Garvitia.getInstance(this).onWindowFocusChanged_local(hasFocus,this);
		}
	}

	/**
	 * Adds nothing to the default, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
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

		CfgIsdk.LogCfgIsdk("onConfigurationChanged x12");

		Garvitia.getInstance(this).onConfigurationChanged_local(aNewConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Garvitia.getInstance(this).onDestroy_lib(this, false);
	}

	/**
	 * super is not called; results go only to the Garvitia instance.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super.onActivityResult is not called, so the result reaches only the Garvitia instance
		// after this log line.
		CfgIsdk.LogCfgIsdk("onActivityResult x12");

		Garvitia.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		CfgIsdk.LogCfgIsdk("onRequestPermissionsResult x12");

		Garvitia.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
