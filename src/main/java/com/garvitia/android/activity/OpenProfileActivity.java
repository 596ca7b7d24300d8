/*
 * Shows the profile screen for a signed-in user in a full-screen window. onCreate checks the login
 * flag from SharedPreferencesManager. When it is unset, onCreate calls onBackPressed and returns
 * before any window setup. Otherwise one NavigationController is created and kept in
 * mNavigatorList, and a ProfileViewController is initialised and pushed onto it. The lifecycle and
 * result callbacks go to the Garvitia singleton.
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
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.ProfileViewController;
import com.garvitia.android.manager.SharedPreferencesManager;

import java.util.ArrayList;

public class OpenProfileActivity extends Activity {
	
	/**
	 * Stays null when onCreate returns early for a logged-out user, because the list is only
	 * created after the login check.
	 */
	private ArrayList<NavigationController> mNavigatorList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isNotLoggedIn = !SharedPreferencesManager.getInstance(this).isUserLoggedIn();
		if(isNotLoggedIn){
			onBackPressed();
			// Returning here skips the layout and controllers entirely. BindAccountActivity, by
			// contrast, carries on after its onBackPressed.
			return;
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		
		mNavigatorList = new ArrayList<NavigationController>();
		
		// Read a second time; after the early return above this is true unless the stored flag
		// changed in between.
		boolean isUserLoggedIn = SharedPreferencesManager.getInstance(this).isUserLoggedIn();
		
		if (isUserLoggedIn) {
			NavigationController nav = new NavigationController(this);
			mNavigatorList.add(nav);
			
			ProfileViewController viewController = new ProfileViewController(this);
			viewController.init();
			nav.pushViewController(viewController);
		}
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
