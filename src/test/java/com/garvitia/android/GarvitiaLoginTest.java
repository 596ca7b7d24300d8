/*
 * Exercises the SDK's login calls from a game activity against the recording server reset in
 * setUp. It covers the login form and its one-shot stored result, the storage permission request,
 * auto-login and re-login through a bound social channel, delayed login, and logout when the first
 * request fails. It also checks login error parsing and screen orientation. Accounts are
 * registered through AccountManager before a login, and asynchronous answers are waited out with
 * idleUntil polling a condition. onAuthenticated copies the callback's code and account into
 * fields that the assertions read afterwards.
 */
package com.garvitia.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.Surface;
import android.widget.EditText;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garvitia.android.activity.LoginActivity;
import com.garvitia.android.activity.OpenCSActivity;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.model.Account;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.idleUntil;
import static testsupport.TestSupport.server;
import static testsupport.TestSupport.settle;

/** Garvitia's login calls as the game makes them: login form, auto-login, delayed login, logout, the stored result, the login error text and the orientation. */
@RunWith(RobolectricTestRunner.class)
public class GarvitiaLoginTest {
	private ActivityController<AxonBaseActivity> game;
	private Activity host;
	/**
	 * Last code given to onAuthenticated; 0 means no answer yet, which every wait on it relies on.
	 */
	private int authCode;
	private Account authAccount;

	@Before
	public void setUp() {
		server().reset();
		game = TestSupport.freshGame();
		host = game.get();
	}

	@After
	public void tearDown() {
		game.pause().stop().destroy();
	}

	@Test
	public void loginOpensTheFormWhoseResultTheGameReadsOnce() throws Exception {
		// The stored result is read only by a game without the engine's SDK callback.
		Garvitia.InterfaceCallbackSdkClass = null;
		// With storage granted, login goes straight to the form instead of asking for permission.
		grantStorage();
		register("alice", "secret1");
		// A null callback and both flags false make login start LoginActivity rather than answer
		// directly.
		Garvitia.getInstance(host).login(host, null, false, false);

		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		// The recorded intent is built into a real activity so its form can be filled in and
		// submitted.
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		((EditText) screen.findViewById(R.id.username_textfield)).setText("alice");
		((EditText) screen.findViewById(R.id.password_textfield)).setText("secret1");
		screen.findViewById(R.id.btn_login).performClick();
		// The form finishes itself once its login request is answered.
		idleUntil(screen::isFinishing);

		// The stored result is JSON holding ErrorCode 1 and the username, and it is handed out
		// once: the second read is empty.
		JSONObject result = new JSONObject(Garvitia.get_result(host));
		assertEquals(1, result.getInt("ErrorCode"));
		assertEquals("alice", result.getString("Username"));
		assertEquals("", Garvitia.get_result(host));
		// Logging in through the form never reaches /user/read, which auto-login below does call.
		assertFalse(server().requests().toString().contains("/user/read"));
	}

	@Test
	public void loginWithoutStoragePermissionAsksAndOpensTheFormOnResume() {
		// The player closes the game's startup prompt first: Android shows one permission request at a time.
		String[] startup = shadowOf(host).getLastRequestedPermission().requestedPermissions;
		shadowOf(host).receiveResult(host.getPackageManager().buildRequestPermissionsIntent(startup),
				Activity.RESULT_CANCELED, null);
		Garvitia.getInstance(host).login(host, null, false, false);
		// login records a permission request as the next started activity, and the null after it
		// shows no LoginActivity was started as well.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivity().getAction());
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);

		// Granting now and calling onResume opens the form; the form comes later, hence the wait.
		grantStorage();
		Garvitia.getInstance(host).onResume(host);
		idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoLoginFollowsTheBoundChannel() {
		register("bob", "secret2");
		// Auto-login with both flags true answers through the callback instead of opening the
		// form.
		Garvitia.getInstance(host).login(host, this::onAuthenticated, true, true);
		Garvitia.getInstance(host); // the game fetches the SDK again before the answer
		idleUntil(() -> authCode != 0);
		assertEquals(1, authCode);
		assertEquals("bob", authAccount.getUsername());
		// A completed auto-login writes "1" under from_update_device21-33 in the cfgisdk
		// preferences.
		assertEquals("1", host.getSharedPreferences("cfgisdk", Context.MODE_PRIVATE).getString("from_update_device21-33", ""));
		assertTrue(server().requests().toString().contains("/user/read"));
		// It also opens OpenCSActivity with the myurl extra set to BANNER_Url_default.
		Intent banner = shadowOf(host).getNextStartedActivity();
		assertEquals(OpenCSActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("BANNER_Url_default", banner.getStringExtra("myurl"));

		boolean[] facebook = {false};
		// The social login finishes only when its sign-in result is fed back through the SDK's
		// onActivityResult with the request code that sign-in started with.
		AccountManager.getInstance().doFacebookLogin(host, (code, message, account, response) -> facebook[0] = true);
		ShadowActivity.IntentForResult signIn = shadowOf(host).getNextStartedActivityForResult();
		Garvitia.getInstance(host).onActivityResult(host, signIn.requestCode, Activity.RESULT_OK, new Intent());
		idleUntil(() -> facebook[0]);
		// Clears leftover starts and marks the request count, so the request read at mark is the
		// re-login's own.
		shadowOf(host).clearNextStartedActivities();
		int mark = server().requests().size();
		authCode = 0;
		// With the first flag false and a bound social identity, login posts to
		// /user/login/facebook with that social_id and opens no form.
		Garvitia.getInstance(host).login(host, this::onAuthenticated, false, true);
		idleUntil(() -> authCode != 0);
		assertEquals(1, authCode);
		assertTrue(server().requests().get(mark).contains("/user/login/facebook"));
		assertTrue(server().requests().get(mark).contains("social_id=100000000000001"));
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void loginDelayedRunsLoginAfterTheDelay() {
		grantStorage();
		// Nothing starts at once; LoginActivity appears only after the 300 passed as delay.
		Garvitia.getInstance(host).login_delayed(host, null, false, false, 300);
		assertNull(shadowOf(host).peekNextStartedActivity());
		idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// Its thread ends once login has run.
		idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ServiceSMSBg")));
	}

	@Test
	public void logoutTellsTheServerAndForgetsTheUser() {
		grantStorage();
		String id = register("carol", "secret3");
		SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(host);

		// Only the next logout request fails, so the user stays logged in after this first try.
		server().failNext("/user/logout/v2");
		Garvitia.getInstance(host).logout(host, null);
		// The wait for two requests covers registration plus the failed logout, and settle lets
		// that failure finish before the login state is read.
		idleUntil(() -> server().requests().size() == 2);
		settle();
		assertTrue(prefs.isUserLoggedIn());

		Garvitia.getInstance(host).logout(host, null);
		idleUntil(() -> !prefs.isUserLoggedIn());
		// Index 2 is the retried logout, whose JSON body carries the user id under "i".
		assertTrue(server().requests().get(2).contains("\"i\":\"" + id + "\""));
		// A successful logout also empties loginLastCheck6675s2.
		assertEquals("", host.getSharedPreferences("cfgisdk", Context.MODE_PRIVATE).getString("loginLastCheck6675s2", ""));

		// With no user left, login falls back to opening the form.
		Garvitia.getInstance(host).login(host, this::onAuthenticated, false, true);
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void getStringErrorLoginReadsOnlyFailures() {
		// Text comes from d.m only when s is 0, given as string or number; success, a missing d or
		// a non-JSON body all give "".
		assertEquals("bad", Garvitia.getStringErrorLogin("{\"s\":\"0\",\"d\":{\"m\":\"bad\"}}"));
		assertEquals("bad", Garvitia.getStringErrorLogin("{\"s\":0,\"d\":{\"m\":\"bad\"}}"));
		assertEquals("", Garvitia.getStringErrorLogin("{\"s\":1,\"d\":{\"m\":\"fine\"}}"));
		assertEquals("", Garvitia.getStringErrorLogin("{\"s\":0}"));
		assertEquals("", Garvitia.getStringErrorLogin("Internal Server Error"));
	}

	@Test
	public void getScreenOrientationFromRotationAndSize() {
		Display display = host.getWindowManager().getDefaultDisplay();
		// A portrait-sized screen stays portrait even at rotation 90: size picks portrait or
		// landscape, and rotation only picks normal or reverse.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Garvitia.getScreenOrientation(host));
		shadowOf(display).setRotation(Surface.ROTATION_90);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Garvitia.getScreenOrientation(host));

		// Appending "+land" switches the qualifiers to a landscape-sized screen.
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Garvitia.getScreenOrientation(host));
		// At 270 degrees a landscape screen reads as reverse landscape, and back at 0 it reads as
		// plain landscape.
		shadowOf(display).setRotation(Surface.ROTATION_270);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, Garvitia.getScreenOrientation(host));
		shadowOf(display).setRotation(Surface.ROTATION_0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Garvitia.getScreenOrientation(host));
	}

	private void onAuthenticated(int code, Account account, String message) {
		authCode = code;
		authAccount = account;
	}

	private void grantStorage() {
		shadowOf((Application) host.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	// A new Garvitia account, made and logged in through AccountManager; returns its id.
	private String register(String username, String password) {
		// One-slot array lets the callback hand the account out of the lambda; it stays null until
		// the answer arrives, which the wait polls.
		Account[] made = {null};
		AccountManager.getInstance().doRegisterGarvitia(host, username, password, username + "@mail.example",
				(code, message, account, response) -> made[0] = account);
		idleUntil(() -> made[0] != null);
		return made[0].getId();
	}
}
