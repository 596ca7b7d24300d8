/*
 * Hosts the native engine. Loading the class loads the native library. onCreate gives the native
 * side the apk path and asset manager, builds a full-screen frame around the GL view, initialises
 * the jni helpers, the SDK helper and Garvitia, and gathers phone info. Each lifecycle event is
 * forwarded to AxonSdkHelper, the helpers and Garvitia in a fixed order; on pause, stop and
 * destroy this happens before the super call. The static gActivity and gContext let static helpers
 * such as AxonUtils reach the current activity. Engine work from the UI thread goes through
 * runOnGLThread into the current surface view's queue, and reloadOpenGL can replace that view.
 */
package com.garneto.axonlib.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.PermissionUtils;
import com.garneto.axonlib.image.AxonImageCropper;
import com.garneto.axonlib.jni.AxonImageHelper;
import com.garneto.axonlib.jni.AxonSensorHelper;
import com.garneto.axonlib.jni.AxonShareHelper;
import com.garneto.axonlib.jni.AxonSystemHelper;
import com.garneto.axonlib.jni.AxonVideoViewHelper;
import com.garneto.axonlib.jni.AxonVoiceHelper;
import com.garneto.axonlib.jni.AxonWebViewHelper;
import com.garneto.axonlib.opengl.AxonRenderer;
import com.garneto.axonlib.phone.PhoneInfoManager;
import com.garneto.axonlib.phone.WakeLockManager;
import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.garneto.sdk.Axon3dSdkCallback;
import com.garvitia.android.Garvitia;

/**
 * The program's start: the engine's GL view in a full-screen frame, the jni helpers, the SDK
 * callback and Garvitia. The SDK callback already passes onPause, onResume and
 * onConfigurationChanged on to Garvitia; the other activity events go to Garvitia from here.
 */
public class AxonBaseActivity extends Activity {
	/**
	 * Each new instance overwrites it in onCreate, and it is null until the first onCreate, so
	 * static helpers that use it cannot run before then.
	 */
	public static AxonBaseActivity gActivity;
	public static Context gContext;
	public static boolean gIsEmulator = false;

	/**
	 * Delay in ms before AxonRestartService starts the game again.
	 */
	private static final long RESTART_DELAY = 2000L;

	public AxonSurfaceView mAxonSurfaceView;
	public AxonEditText mAxonEditText;
	private FrameLayout mFrameLayout;
	private Axon3dSdkCallback mSdkCallback;

	static {
		// Runs once when the class loads, before any onCreate, so the native methods called in
		// onCreate are already bound; if loading fails the class cannot be used.
		System.loadLibrary("axonengine");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are set first because the helpers and dialogs started below read them.
		gActivity = this;
		gContext = this;

		// The native side gets the apk path and asset manager before the GL view and its renderer
		// exist.
		AxonSurfaceView.nativeSetApkPath(getApplicationInfo().sourceDir);
		AxonSurfaceView.nativeInitAssetManager(getAssets());

		mFrameLayout = new FrameLayout(this);
		mAxonSurfaceView = createSurfaceView();
		mFrameLayout.addView(mAxonSurfaceView);
		// For now the frame holds only the GL view; the video helper and addEditText add their
		// views on top of it later.
		setContentView(mFrameLayout);
		fullScreen();

		AxonImageHelper.init();
		AxonSensorHelper.init();
		AxonVoiceHelper.init();
		AxonVideoViewHelper.init(mFrameLayout);
		AxonShareHelper.initInApplication(getApplication());
		AxonShareHelper.init();
		AxonSystemHelper.init();
		AxonWebViewHelper.init();

		mSdkCallback = new Axon3dSdkCallback();
		mSdkCallback.initThirdSdkCallback(this);
		// This only asks for the permissions; the answer comes back through
		// onRequestPermissionsResult to PermissionUtils with PERMISSION_ONCREATE.
		PermissionUtils.requestMultyPermissions(Axon3dSdkCallback.PERMISSION_ONCREATE,
				new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE});
		AxonSdkHelper.getInstance().init(this, mSdkCallback);
		Garvitia.getInstance(this).onCreate(this, savedInstanceState);

		// phoneinfo.txt for the engine; the emulator flag is read last, as gatherInfos writes 0.
		PhoneInfoManager phoneInfo = PhoneInfoManager.getInstance();
		// The check reads the permission state at this moment; without READ_PHONE_STATE, only the
		// data that needs no permission is gathered.
		if (PermissionUtils.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
			phoneInfo.gatherInfos();
		} else {
			phoneInfo.getOtherInfoWithoutPermission();
		}
		phoneInfo.getIsEmulator();
	}

	/**
	 * onCreate and reloadOpenGL both use this, so every GL view gets the same full-size layout and
	 * a fresh AxonRenderer.
	 */
	private AxonSurfaceView createSurfaceView() {
		AxonSurfaceView view = new AxonSurfaceView(this);
		view.setAxonRenderer(new AxonRenderer());
		view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AxonSdkHelper.getInstance().onStart();
		Garvitia.getInstance(this).onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AxonSdkHelper.getInstance().onRestart();
	}

	/**
	 * A video suspended in the background is dropped; its stop event brings the game view back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// While a video is suspended, the GL view is not resumed here.
		if (AxonVideoViewHelper.isSuspended()) {
			AxonVideoViewHelper.enterForeground();
		} else {
			resumeOpenGL();
		}
		AxonSystemHelper.onResume();
		AxonSensorHelper.resumeSensor();
		// The lock taken here is released in onPause, so it is held only while the activity is in
		// the foreground.
		WakeLockManager.getCurrentLock(this);
		AxonSdkHelper.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// The SDK is told first, then the helpers, and the GL view is paused before super.onPause.
		AxonSdkHelper.getInstance().onPause();
		AxonSystemHelper.onPause();
		AxonVoiceHelper.onPause();
		AxonSensorHelper.pauseSensor();
		AxonVideoViewHelper.enterBackground();
		pauseOpenGL();
		WakeLockManager.releaseAllLocks();
		super.onPause();
	}

	@Override
	protected void onStop() {
		AxonSdkHelper.getInstance().onStop();
		Garvitia.getInstance(this).onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		AxonSdkHelper.getInstance().onDestroy();
		Garvitia.getInstance(this).onDestroy(this);
		// The GL view's own teardown runs after the SDK and Garvitia have been told.
		mAxonSurfaceView.handleOnDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it instead of the launch intent.
		setIntent(intent);
		AxonSdkHelper.getInstance().onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AxonSdkHelper.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Garvitia.getInstance(this).onWindowFocusChanged(hasFocus, this);
		if (hasFocus) {
			// Losing focus, for example to a dialog, can clear the immersive flags, so they are
			// set again when focus returns.
			fullScreen();
		}
	}

	/**
	 * The cropper's steps go to AxonImageHelper; a step that did not finish reports a failed crop.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the three cropper codes are handled here; every result, these included, is still
		// passed to the SDK helper and Garvitia afterwards.
		switch (requestCode) {
			case AxonImageCropper.REQUEST_CODE_ALBUM:
			case AxonImageCropper.REQUEST_CODE_CAMERA:
			case AxonImageCropper.REQUEST_CODE_CROP:
				// A non-OK result from any step, such as the user cancelling the album pick,
				// reports FAILED_SYSTEM, and no later step is started.
				if (resultCode != RESULT_OK) {
					AxonImageHelper.nativeCropCallbackBridge(AxonHelperConstant.ImageConst.FAILED_SYSTEM);
				} else if (requestCode == AxonImageCropper.REQUEST_CODE_ALBUM) {
					AxonImageHelper.onAlbumChooseResult(data);
				} else if (requestCode == AxonImageCropper.REQUEST_CODE_CAMERA) {
					AxonImageHelper.onCameraResult(data);
				} else {
					AxonImageHelper.cropImageFromFile(data);
				}
				break;
		}
		AxonSdkHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		Garvitia.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.onPermissonRequestCallback(requestCode, permissions, grantResults);
		Garvitia.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Garvitia's open screens take the key first; otherwise the engine decides.
	 */
	@Override
	public void onBackPressed() {
		if (Garvitia.getInstance(this).onBackPressed()) {
			return;
		}
		// The native back handler runs on the GL thread, not the UI thread.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				AxonSurfaceView.nativeOnBackPress();
			}
		});
	}

	/*******************************************************************************
	 * Called by the jni helpers
	 *******************************************************************************/

	public void runOnGLThread(Runnable runnable) {
		// Always goes to the current view, so after reloadOpenGL the runnable goes to the new
		// view's GL thread.
		mAxonSurfaceView.queueEvent(runnable);
	}

	public void pauseOpenGL() {
		mAxonSurfaceView.onPause();
	}

	public void resumeOpenGL() {
		mAxonSurfaceView.onResume();
	}

	/**
	 * A new GL view with a new context takes the old one's place; its renderer runs nativeInit
	 * again when its surface is created.
	 */
	public void reloadOpenGL() {
		LogUtils.e("reloadOpenGL");
		AxonSurfaceView old = mAxonSurfaceView;
		mAxonSurfaceView = createSurfaceView();
		// Copies the visibility, so a hidden game view stays hidden after the swap.
		mAxonSurfaceView.setVisibility(old.getVisibility());
		// The new view goes in at the old view's index, which keeps the edit text and video layers
		// above it; the old view is removed only after that.
		mFrameLayout.addView(mAxonSurfaceView, mFrameLayout.indexOfChild(old));
		mFrameLayout.removeView(old);
	}

	public void getCurrentNetworkInfo() {
		PhoneInfoManager.getInstance().getNetInfo();
	}

	public void fullScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * AxonRestartService starts the package again after RESTART_DELAY; this process ends.
	 */
	public void restartApp() {
		Intent intent = new Intent(this, AxonRestartService.class);
		intent.putExtra("PackageName", getPackageName());
		// Sent as a long extra, so the 2000 ms delay arrives at the service as a long.
		intent.putExtra("Delayed", RESTART_DELAY);
		startService(intent);
		// forceKill is true, so this process ends right after the service start has been
		// requested.
		killApp(true);
	}

	/**
	 * Closes the game; forceKill also ends the process.
	 */
	public void killApp(boolean forceKill) {
		finish();
		if (forceKill) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Puts the in-game text field over the top of the game, once.
	 */
	public void addEditText() {
		// Created and added only once; later calls do nothing. Because it is added last, it sits
		// above the GL view, at the top of the frame.
		if (mAxonEditText == null) {
			mAxonEditText = new AxonEditText(this);
			mAxonEditText.setBackgroundColor(Color.WHITE);
			mFrameLayout.addView(mAxonEditText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
	}
}
