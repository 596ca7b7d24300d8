/*
 * Shows the event web page in a full-screen window; it takes no input from the Intent. The URL is
 * RequestFactory.EVENT_URL followed by the game id from StringResourceReader. One
 * NavigationController is kept locally and registered with the Garvitia singleton. A
 * WebViewViewController is given the URL, initialised and pushed, and the lifecycle and result
 * callbacks are forwarded to Garvitia.
 */
package com.garvitia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.WebViewViewController;
import com.garvitia.android.manager.net.RequestFactory;

import java.util.ArrayList;

public class OpenEventActivity extends Activity {
	
	private ArrayList<NavigationController> mNavigatorList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both window calls come before setContentView, which is the order Android requires for
		// requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		
		mNavigatorList = new ArrayList<NavigationController>();
		
		NavigationController nav = new NavigationController(this);
		mNavigatorList.add(nav);
		// Registered with the Garvitia singleton as well, as OpenCSActivity does.
		Garvitia.getInstance(this).addNavigationController(nav);
		
		WebViewViewController viewController = new WebViewViewController(this);
		
		// Plain concatenation. A game id of 123 gives EVENT_URL immediately followed by "123", so
		// any separator has to be part of EVENT_URL itself.
		String url = RequestFactory.EVENT_URL+StringResourceReader.getGameId(this);

		// The URL is set before init, in the same order as in OpenCSActivity.
		viewController.setUrl(url);
		
		viewController.init();
		nav.pushViewController(viewController);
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
