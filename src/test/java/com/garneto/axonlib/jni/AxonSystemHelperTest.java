/*
 * Covers the system helper's device entry points: screen-on and wake-lock modes, vibration, links
 * and dialogs, network and battery reports to the engine, and the phone info file. Calls that
 * touch views or dialogs are followed by draining the main looper before checks. Engine reports
 * are read as callback lines recorded after a mark, with awaitEngineCall waiting for them. setUp
 * clears PhoneInfoManager's static instance by reflection so it binds to the new activity.
 * tearDown puts the wake-lock mode back to TYPE_ON and skips destroying an activity that the close
 * dialog already finished.
 */
package com.garneto.axonlib.jni;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.phone.PhoneInfoManager;
import com.garneto.axonlib.phone.WakeLockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen and device, network and battery, as the engine calls AxonSystemHelper. */
@RunWith(RobolectricTestRunner.class)
public class AxonSystemHelperTest {
	private ActivityController<AxonBaseActivity> controller;
	private AxonBaseActivity activity;

	@Before
	public void setUp() {
		TestSupport.server();
		// A new process: PhoneInfoManager keeps the activity it was first made with.
		ReflectionHelpers.setStaticField(PhoneInfoManager.class, "instance", null);
		controller = TestSupport.startGame();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// sCurrentMode is static and outlives the activity, so leaving TYPE_DIM would make the
		// next test's resume take the dim lock.
		WakeLockManager.sCurrentMode = WakeLockManager.TYPE_ON;
		// linksAndDialogs ends with the game finishing, so the lifecycle steps are skipped then.
		if (!activity.isFinishing()) controller.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Keep-screen-on, the wake locks by mode and the vibrator. */
	@Test
	public void powerModesWakeLocksAndVibrate() {
		// Normal mode sets the screen-on flag on the game surface, and save mode clears it.
		AxonSystemHelper.powerNormalMode();
		idle();
		assertTrue(activity.mAxonSurfaceView.getKeepScreenOn());
		AxonSystemHelper.powerSaveMode();
		idle();
		assertFalse(activity.mAxonSurfaceView.getKeepScreenOn());

		// Resumed: the bright lock; dim mode takes the dim lock, then lets the bright one go.
		PowerManager.WakeLock on = ShadowPowerManager.getLatestWakeLock();
		assertEquals("CCGAME_LOCK_ON", shadowOf(on).getTag());
		assertTrue(on.isHeld());
		// Called on WakeLockManager directly rather than through the helper, so the change needs
		// no looper drain.
		WakeLockManager.setCurrentMode(activity, WakeLockManager.TYPE_DIM);
		PowerManager.WakeLock dim = ShadowPowerManager.getLatestWakeLock();
		assertEquals("CCGAME_LOCK_DIM", shadowOf(dim).getTag());
		assertTrue(dim.isHeld());
		// The bright lock is released only after the dim one is held.
		assertFalse(on.isHeld());
		// Paused: none held; resumed again: the current mode's lock only.
		controller.pause();
		assertFalse(dim.isHeld());
		controller.resume();
		PowerManager.WakeLock again = ShadowPowerManager.getLatestWakeLock();
		// The mode survives the pause, so the lock taken on resume carries the DIM tag.
		assertEquals("CCGAME_LOCK_DIM", shadowOf(again).getTag());
		assertTrue(again.isHeld());

		// The duration is in milliseconds and reaches the vibrator unchanged.
		AxonSystemHelper.playVibrate(300);
		idle();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	/** The browser link and the message, app-setting and app-close dialogs. */
	@Test
	public void linksAndDialogs() {
		// The link opens as ACTION_VIEW, with the URL as data.
		AxonSystemHelper.hyperLink("http://www.garvitia.example/news");
		idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.garvitia.example/news"), view.getData());

		// Message what 1 on the helper's handler, with a DialogMessage as obj, shows a dialog with
		// that title and text.
		AxonSystemHelper.sHandler.obtainMessage(1, new AxonSystemHelper.DialogMessage("Notice", "Server busy")).sendToTarget();
		idle();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notice", shadowOf(message).getTitle().toString());
		assertEquals("Server busy", shadowOf(message).getMessage().toString());
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(message.isShowing());

		// The setting dialog: "message;confirm;cancel"; confirm opens this app's settings page.
		AxonSystemHelper.showAppSettingDialog("Allow the microphone;Settings;Later");
		idle();
		AlertDialog setting = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Allow the microphone", shadowOf(setting).getMessage().toString());
		assertEquals("Later", setting.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		setting.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings page is addressed by a package: URI for this app.
		assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
		// No arguments: no dialog.
		AxonSystemHelper.showAppSettingDialog(null);
		idle();
		// A null argument leaves the latest dialog unchanged, so no new dialog was built.
		assertEquals(setting, ShadowAlertDialog.getLatestAlertDialog());

		// The engine calls the private entry through JNI; OK closes the game and its process.
		ReflectionHelpers.callStaticMethod(AxonSystemHelper.class, "showAppCloseDialog",
				ReflectionHelpers.ClassParameter.from(String.class, "Update required"));
		idle();
		AlertDialog closing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update required", shadowOf(closing).getMessage().toString());
		// Not cancelable, so the dialog is left only through its button.
		assertFalse(shadowOf(closing).isCancelable());
		closing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// OK finishes the activity, which is why tearDown checks isFinishing.
		assertTrue(activity.isFinishing());
	}

	/** Wifi state and level, battery percentage once, phoneinfo.txt for the engine. */
	@Test
	public void networkBatteryAndPhoneInfo() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is Wi-Fi with an RSSI of -50, and the report for it is type 1, level
		// 4.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, "WIFI"));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setRssi(-50);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		int mark = TestSupport.engineCalls().size();
		AxonSystemHelper.getNetworkInfo();
		assertEquals("AxonSystemHelper.nativeNotifyNetworkStateChange(1, 4)",
				TestSupport.awaitEngineCall(mark, "AxonSystemHelper.nativeNotifyNetworkStateChange("));

		// Level 45 of 50 is 90 percent; the receiver then goes, so a later change is not sent.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50);
		// Sent as sticky, so the receiver that getBattery registers afterwards gets it at once.
		activity.sendStickyBroadcast(battery);
		mark = TestSupport.engineCalls().size();
		AxonSystemHelper.getBattery();
		assertEquals("AxonSystemHelper.nativeNotifyBatteryStateChange(90)",
				TestSupport.awaitEngineCall(mark, "AxonSystemHelper.nativeNotifyBatteryStateChange("));
		// Drains the looper so the receiver is gone before the next broadcast.
		idle();
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
		TestSupport.settle();
		// Still one report, because the second broadcast, 10 of 100, reached no receiver.
		assertEquals(1, count(mark, "AxonSystemHelper.nativeNotifyBatteryStateChange("));

		// With the phone-state permission granted, gatherInfos writes lines of the form KEY =
		// "value" into phoneinfo.txt.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PhoneInfoManager.getInstance().gatherInfos();
		String info = AxonUtils.readStringFromFile(activity, "phoneinfo.txt");
		assertTrue(info, info.contains("PACKAGE_NAME = \"" + activity.getPackageName() + "\"\n"));
		// Only the IMSI key and its opening quote are checked, not its value.
		assertTrue(info, info.contains("PHONE_IMSI = \""));
		assertTrue(info, info.contains("PHONE_SYS_VER = \"" + Build.VERSION.RELEASE + "\"\n"));
		assertTrue(info, info.contains("PHONE_SDK_VER = \"" + Build.VERSION.SDK_INT + "\"\n"));
		// The device id is kept: a second gathering writes the same one.
		String id = PhoneInfoManager.getInstance().readInfo("PHONE_IMEI");
		assertFalse(id.isEmpty());
		PhoneInfoManager.getInstance().gatherInfos();
		assertTrue(AxonUtils.readStringFromFile(activity, "phoneinfo.txt").contains("PHONE_IMEI = \"" + id + "\"\n"));
	}

	/** No network, and a mobile network whose signal is read once per request. */
	@Test
	public void offlineAndMobileNetwork() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the report is (-1, -1).
		shadowOf(cm).setActiveNetworkInfo(null);
		int mark = TestSupport.engineCalls().size();
		AxonSystemHelper.getNetworkInfo();
		assertEquals("AxonSystemHelper.nativeNotifyNetworkStateChange(-1, -1)",
				TestSupport.awaitEngineCall(mark, "AxonSystemHelper.nativeNotifyNetworkStateChange("));

		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE"));
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		mark = TestSupport.engineCalls().size();
		// For a mobile network the report waits for a signal strength update. The update is set
		// only after this drain, and the await then sees (4, 4).
		AxonSystemHelper.getNetworkInfo();
		idle();
		// An LTE signal with RSSI -60 and RSRP -80, built with the other cell types left at their
		// defaults.
		SignalStrength strong = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
				new CellSignalStrengthLte(-60, -80, -5, 100, 10, 1), new CellSignalStrengthNr());
		shadowOf(tm).setSignalStrength(strong);
		assertEquals("AxonSystemHelper.nativeNotifyNetworkStateChange(4, 4)",
				TestSupport.awaitEngineCall(mark, "AxonSystemHelper.nativeNotifyNetworkStateChange("));
		// A later signal change is not reported, since only one report follows each request.
		shadowOf(tm).setSignalStrength(new SignalStrength());
		TestSupport.settle();
		assertEquals(1, count(mark, "AxonSystemHelper.nativeNotifyNetworkStateChange("));

		// Ethernet, then a mobile network of no known class: the unknown class 0, told at once.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET, 0, "ETHERNET"));
		mark = TestSupport.engineCalls().size();
		// Ethernet is neither Wi-Fi nor mobile and reports (0, 0) without waiting for a signal.
		AxonSystemHelper.getNetworkInfo();
		assertEquals("AxonSystemHelper.nativeNotifyNetworkStateChange(0, 0)",
				TestSupport.awaitEngineCall(mark, "AxonSystemHelper.nativeNotifyNetworkStateChange("));
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, "MOBILE"));
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		mark = TestSupport.engineCalls().size();
		// A mobile network of unknown subtype also reports (0, 0) at once, with no signal update
		// needed.
		AxonSystemHelper.getNetworkInfo();
		assertEquals("AxonSystemHelper.nativeNotifyNetworkStateChange(0, 0)",
				TestSupport.awaitEngineCall(mark, "AxonSystemHelper.nativeNotifyNetworkStateChange("));
	}

	/** A connected network as the system describes it, with its type name. */
	private static NetworkInfo network(int type, int subtype, String name) {
		// Built as connected and available, with the subtype kept for mobile networks.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
				NetworkInfo.State.CONNECTED);
		// The shadow factory takes no type name, so it is written into the private field.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	/**
	 * Counts callbacks with the given prefix among those recorded after the mark.
	 */
	private static int count(int mark, String prefix) {
		int n = 0;
		for (String line : TestSupport.engineCallsSince(mark)) if (line.startsWith(prefix)) n++;
		return n;
	}
}
