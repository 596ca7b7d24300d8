/*
 * Robolectric tests for Garvitia's static helpers: photo sharing to Facebook, the read-phone-state
 * and storage permission checks, and the Google Play services check. A fresh game activity is the
 * host for each test, and the application's shadow grants and denies permissions and hands out the
 * activities that were started. Tests that turn a permission switch off with activate_* turn it
 * back on at their end. Permission requests are compared by identity, so "not asked again" means
 * the last request object is unchanged.
 */
package com.garvitia.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.share.widget.ShareDialog;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garvitia.android.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import testsupport.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo sharing, the permission helpers and the Play services check. */
@RunWith(RobolectricTestRunner.class)
public class GarvitiaHelpersTest {
	private ActivityController<AxonBaseActivity> game;
	private Activity host;
	private ShadowApplication app;

	@Before
	public void setUp() {
		game = TestSupport.freshGame();
		host = game.get();
		app = shadowOf((Application) RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		game.pause().stop().destroy();
	}

	@Test
	public void sharePhotoFacebookNeedsPermissionAndAnExistingPhoto() throws IOException {
		// A static field, cleared so a share from an earlier test doesn't count.
		ShareDialog.lastShown = null;
		File photo = new File(host.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes a real 4×4 PNG so the file exists and decodes.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// Without storage permission: a toast, a READ_EXTERNAL_STORAGE request, and no share
		// dialog.
		Garvitia.SharePhotoFacebook(host, photo.getPath());
		assertEquals("Please Allowed Permission and try again", ShadowToast.getTextOfLatestToast());
		ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, asked.requestedPermissions);
		assertNull(ShareDialog.lastShown);

		app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		String missing = new File(host.getCacheDir(), "none.png").getPath();
		// With permission granted, a missing file gives the toast "<path> not found".
		Garvitia.SharePhotoFacebook(host, missing);
		assertEquals(missing + " not found", ShadowToast.getTextOfLatestToast());
		assertNull(ShareDialog.lastShown);

		// If the Facebook app isn't installed, its store page opens instead of the dialog.
		Garvitia.SharePhotoFacebook(host, photo.getPath());
		assertNull(ShareDialog.lastShown);
		assertEquals("https://play.google.com/store/apps/details?id=com.facebook.katana",
				shadowOf(host).getNextStartedActivity().getDataString());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// Once the package is installed, sharing reaches the share dialog.
		shadowOf(host.getPackageManager()).installPackage(facebook);
		Garvitia.SharePhotoFacebook(host, photo.getPath());
		assertNotNull("the photo goes to the share dialog", ShareDialog.lastShown);
	}

	@Test
	public void readPhoneStateAskedUnlessTurnedOff() {
		assertFalse(Garvitia.checkpermissionReadPhoneState(host));
		ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE }, asked.requestedPermissions);
		// The read-phone-state request uses request code 215.
		assertEquals(215, asked.requestCode);

		// Any game has asked on create, so "not asked" is: the request above is still the last.
		Garvitia.activate_read_phone_permission(host, false);
		assertFalse(Garvitia.checkpermissionReadPhoneState(host));
		// Compared by identity: no new request object was recorded.
		assertSame("turned off: not asked", asked, shadowOf(host).getLastRequestedPermission());
		Garvitia.activate_read_phone_permission(host, true);

		app.grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Once granted, the check returns true without asking again.
		assertTrue(Garvitia.checkpermissionReadPhoneState(host));
		assertSame(asked, shadowOf(host).getLastRequestedPermission());
	}

	@Test
	public void storagePermissionGatesTheLoginScreen() {
		Garvitia g = Garvitia.getInstance(host);
		// Without storage permission, login asks for it and doesn't open the login screen.
		g.login(host, null, false, false);
		ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, asked.requestedPermissions);
		assertFalse(loginOpened());

		// Granted while away: the next resume opens the login screen.
		app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		g.onResume(host);
		// idleUntil polls loginOpened, which drains the started activities on each call.
		TestSupport.idleUntil(this::loginOpened);

		// Turned off: login neither asks (its request above stays the last) nor opens the screen.
		app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With the switch off and the permission denied, login neither asks nor opens the screen,
		// even after a resume.
		Garvitia.activate_reading_permission(host, false);
		g.login(host, null, false, false);
		assertSame(asked, shadowOf(host).getLastRequestedPermission());
		g.onResume(host);
		TestSupport.settle();
		assertFalse(loginOpened());
		Garvitia.activate_reading_permission(host, true);
	}

	/** Whether a login screen was started since the last look (permission requests are skipped). */
	private boolean loginOpened() {
		boolean opened = false;
		// Each getNextStartedActivity call takes one intent, so this drains the queue, and a
		// second call sees only intents started since. Intents with no component, such as
		// permission requests, are skipped.
		for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
			opened |= i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
		}
		return opened;
	}

	@Test
	public void playServicesMissingAsksAndNoExits() {
		boolean[] exited = new boolean[1];
		// Without Play services the check returns false and shows a dialog; the negative button
		// runs the exit callback.
		assertFalse(Garvitia.isGooglePlayServicesAvailable(host, () -> exited[0] = true));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Google Play Services is not"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exited[0]);

		// With a null callback, the positive button opens the Play services store page.
		Garvitia.isGooglePlayServicesAvailable(host, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = app.getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.google.android.gms", store.getDataString());

		// After the reset, getLatestAlertDialog returns null unless a new dialog is shown.
		ShadowAlertDialog.reset();
		shadowOf(host.getPackageManager()).installPackage(packageInfo("com.google.android.gms"));
		// Once the package is installed, the check returns true and shows no dialog.
		assertTrue(Garvitia.isGooglePlayServicesAvailable(host, () -> exited[0] = false));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static android.content.pm.PackageInfo packageInfo(String name) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = name;
		return info;
	}
}
