/*
 * Robolectric tests for the permission calls the engine makes. Each test starts the game,
 * registers "perm" with the callback names onCheck and onRequest, and then drives checks, requests
 * and system results. Every answer is read back as the engine call that reaches Lua. The form is
 * "code;permission;result", or "permission;result" for a check. A granted permission gives 1 and a
 * refused one 0, -1 or -2.
 */
package com.garneto.axonlib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import com.garneto.axonlib.base.AxonBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import testsupport.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Permission checks and requests as the engine makes them, answered to Lua through nativeCallLua. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
	private static final String MIC = Manifest.permission.RECORD_AUDIO;
	private ActivityController<AxonBaseActivity> controller;
	private AxonBaseActivity activity;

	@Before
	public void setUp() {
		TestSupport.server();
		controller = TestSupport.startGame();
		activity = controller.get();
		// These three names come back as the first arguments of every nativeCallLua call asserted
		// below: "perm" first, then onCheck or onRequest.
		PermissionUtils.initPermissonUtils("perm", "onCheck", "onRequest");
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/**
	 * Takes the first engine call made after index mark that starts with the nativeCallLua prefix
	 * for "perm". Taking mark just before each step keeps earlier answers from matching.
	 */
	private static String lua(int mark) {
		return TestSupport.awaitEngineCall(mark, "AxonSurfaceView.nativeCallLua(perm, ");
	}

	/** Check, request, the system's grant: each answer reaches Lua. */
	@Test
	public void checkAndRequestAnswerLua() {
		int mark = TestSupport.engineCalls().size();
		PermissionUtils.checkPermissionByName(MIC);
		// Runs the work queued on the main looper, so the check's answer is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The microphone is not granted yet, so the check answers 0.
		assertEquals("AxonSurfaceView.nativeCallLua(perm, onCheck, " + MIC + ";0)", lua(mark));

		// The request string is "code;permission;message". Here the code 101 becomes the request
		// code the system sees.
		PermissionUtils.requestPermissionByName("101;" + MIC + ";Need the microphone");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(101, asked.requestCode);
		assertArrayEquals(new String[] {MIC}, asked.requestedPermissions);

		mark = TestSupport.engineCalls().size();
		// The grant is given to the shadow application first, so the checks after the result see
		// the permission as held.
		shadowOf(activity.getApplication()).grantPermissions(MIC);
		// Plays the system's answer to request 101. It is echoed to Lua as "101;permission;1".
		activity.onRequestPermissionsResult(101, new String[] {MIC}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("AxonSurfaceView.nativeCallLua(perm, onRequest, 101;" + MIC + ";1)", lua(mark));

		// Once granted, a check says 1 and a request confirms at once without asking the system.
		mark = TestSupport.engineCalls().size();
		PermissionUtils.checkPermissionByName(MIC);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("AxonSurfaceView.nativeCallLua(perm, onCheck, " + MIC + ";1)", lua(mark));
		mark = TestSupport.engineCalls().size();
		PermissionUtils.requestPermissionByName("102;" + MIC + ";Need the microphone");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("AxonSurfaceView.nativeCallLua(perm, onRequest, 102;" + MIC + ";1)", lua(mark));
	}

	/** Denied once: the ask-again dialog, whose Deny tells Lua -1. Denied for good: the settings dialog, Deny gives -2, Goto Setting opens settings and ends the game. */
	@Test
	public void deniedAnswersShowDialogs() {
		// With the rationale flag set, the permission counts as refused once but still askable, so
		// the ask-again dialog is shown.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
		activity.onRequestPermissionsResult(101, new String[] {MIC}, new int[] {PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Granting needed permissions will give you a better game experience!", shadowOf(dialog).getMessage().toString());
		int mark = TestSupport.engineCalls().size();
		// Deny in the ask-again dialog answers -1.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("AxonSurfaceView.nativeCallLua(perm, onRequest, 101;" + MIC + ";-1)", lua(mark));

		// With the rationale flag cleared, the refusal counts as final. The settings dialog lists
		// the permission by its display name, and Deny there answers -2.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, false);
		activity.onRequestPermissionsResult(101, new String[] {MIC}, new int[] {PackageManager.PERMISSION_DENIED});
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("\nMicphone"));
		mark = TestSupport.engineCalls().size();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("AxonSurfaceView.nativeCallLua(perm, onRequest, 101;" + MIC + ";-2)", lua(mark));

		// A third refusal shows the settings dialog again. The process must still be alive until
		// its positive button is pressed.
		activity.onRequestPermissionsResult(101, new String[] {MIC}, new int[] {PackageManager.PERMISSION_DENIED});
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings screen opened is the app's own details page, named by "package:" and the
		// package name.
		assertEquals("package:" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
