/*
 * Robolectric tests for the game activity's start-up and life cycle. setUp records the engine call
 * count before building the activity, so the calls made during start can be found later. It then
 * runs the activity through setup. The tests check what the start wires together: engine paths,
 * the GL view, the SDK helper and the Garvitia overlay. They also check the permission request
 * made at start and the kill and restart paths, down to the timing of the relaunch.
 */
package com.garneto.axonlib.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.widget.FrameLayout;

import com.garneto.axonlib.jni.AxonSystemHelper;

import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.garneto.sdk.Axon3dSdkCallback;
import com.garvitia.android.Garvitia;
import com.garvitia.android.controller.ActionFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testsupport.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AxonBaseActivityTest {
	private ActivityController<AxonBaseActivity> controller;
	private AxonBaseActivity activity;
	private int startMark;

	@Before
	public void setUp() {
		TestSupport.server();
		// This is taken before setup because nativeSetApkPath and nativeInitAssetManager are sent
		// while the activity is created.
		startMark = TestSupport.engineCalls().size();
		controller = Robolectric.buildActivity(AxonBaseActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** The engine is told the apk and assets, the GL view has its landscape renderer, the SDK and Garvitia are joined. */
	@Test
	public void startJoinsEngineSdkAndGarvitia() {
		String apk = TestSupport.awaitEngineCall(startMark, "AxonSurfaceView.nativeSetApkPath(");
		assertEquals("AxonSurfaceView.nativeSetApkPath(" + activity.getApplicationInfo().sourceDir + ")", apk);
		TestSupport.awaitEngineCall(startMark, "AxonSurfaceView.nativeInitAssetManager(object)");

		// The GL view sits in a FrameLayout. The loop passes if any child of that frame is
		// Garvitia's ActionFrameLayout.
		FrameLayout frame = (FrameLayout) activity.mAxonSurfaceView.getParent();
		assertNotNull(activity.mAxonSurfaceView.mRenderer);
		boolean overlay = false;
		for (int i = 0; i < frame.getChildCount(); i++) overlay |= frame.getChildAt(i) instanceof ActionFrameLayout;
		assertTrue("Garvitia's overlay is in the game frame", overlay);

		assertSame(activity, AxonSdkHelper.getInstance().getActivity());
		assertTrue(AxonSdkHelper.getInstance().getCallback() instanceof Axon3dSdkCallback);
		assertNotNull(Garvitia.InterfaceCallbackSdkClass);

		// With no Garvitia screen open, back goes to the engine on the GL thread.
		int mark = TestSupport.engineCalls().size();
		activity.onBackPressed();
		TestSupport.awaitEngineCall(mark, "AxonSurfaceView.nativeOnBackPress()");
	}

	/** The start asks for storage and phone state together; a refusal shows the settings dialog, whose Deny ends the game. */
	@Test
	public void startAsksForStorageAndPhoneState() {
		// The order matters. assertArrayEquals compares position by position, and the dialog lists
		// the names in the same order: Storage, then Phone State.
		String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Axon3dSdkCallback.PERMISSION_ONCREATE, request.requestCode);
		assertArrayEquals(asked, request.requestedPermissions);

		// Both refused in the request made at start. Here Deny ends the process, unlike a request
		// from Lua, where Deny only answers -1 or -2.
		activity.onRequestPermissionsResult(request.requestCode, asked,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Our game need permissions to be granted as follows, please allow:\nStorage\nPhone State",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** killApp(false) only closes; restartApp starts the restart service and ends the process; the service relaunches the package after the delay. */
	@Test
	public void restartAndKillApp() {
		// Cleared so that the getNext calls below see only what killApp and restartApp start.
		shadowOf(activity).clearNextStartedActivities();
		// With false the activity only finishes, and the process is kept.
		AxonSystemHelper.killApp(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// restartApp starts AxonRestartService with the package name in the "PackageName" extra,
		// then kills the process.
		AxonSystemHelper.restartApp();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(AxonRestartService.class.getName(), start.getComponent().getClassName());
		assertEquals(activity.getPackageName(), start.getStringExtra("PackageName"));

		// Replays that start intent into a real service instance, with flags 0 and start id 1.
		AxonRestartService service = Robolectric.buildService(AxonRestartService.class, start).create().startCommand(0, 1).get();
		assertEquals("游戏将重启,请稍等", ShadowToast.getTextOfLatestToast());
		// The relaunch is delayed by 2000 ms. At 1999 ms nothing has started, and one more
		// millisecond brings the launch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertNull(shadowOf(service).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent launch = shadowOf(service).getNextStartedActivity();
		assertEquals(AxonBaseActivity.class.getName(), launch.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context.
		// The service then stops itself.
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
