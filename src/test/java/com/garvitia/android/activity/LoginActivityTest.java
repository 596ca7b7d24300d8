/*
 * Exercises LoginActivity through its buttons against the TestSupport server and reads outcomes in
 * two ways: the JSON strings the SDK passes to the game callback, and the message in the status
 * popup. setUp resets the server, points the static game callback at the results list and builds a
 * fresh activity; tearDown clears that callback. Helpers register accounts directly through
 * AccountManager, fill fields, click views and answer sign-in screens started for a result. A
 * successful login delivers a result with ErrorCode 1 and finishes the activity, while a refusal
 * shows a popup and delivers nothing.
 */
package com.garvitia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.manager.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.idleUntil;
import static testsupport.TestSupport.server;
import static testsupport.TestSupport.settle;

/** The login screen driven by its buttons: password login, play-now, register, forgot password, Facebook and Google. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Every JSON string handed to the game callback, in arrival order; an empty list means the
	 * game has heard nothing.
	 */
	private final List<String> results = new ArrayList<>();
	private LoginActivity activity;

	@Before
	public void setUp() {
		server().reset();
		// The callback is a static field, so it is set for each test and cleared in tearDown.
		Garvitia.InterfaceCallbackSdkClass = results::add;
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Garvitia.InterfaceCallbackSdkClass = null;
	}

	@Test
	public void passwordLoginSendsTheAccountToTheGame() throws Exception {
		register("alice", "secret1", "alice@mail.example");
		type(R.id.username_textfield, "alice");
		type(R.id.password_textfield, "secret1");
		click(R.id.btn_login);
		// The login answer arrives asynchronously, so the test polls until the first result
		// appears.
		idleUntil(() -> !results.isEmpty());

		JSONObject result = new JSONObject(results.get(0));
		assertEquals(1, result.getInt("ErrorCode"));
		assertEquals("alice", result.getString("Username"));
		// IsPlayNow is 0 for a password login and 1 for the guest flow tested below.
		assertEquals(0, result.getInt("IsPlayNow"));
		assertFalse(result.getString("Token").isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void passwordLoginRefusalsShowPopups() {
		register("bob", "secret2", "bob@mail.example");
		click(R.id.btn_login);
		assertEquals("username must be filled", popup());
		// Each popup is closed before the next click, or popup() would keep returning the old
		// message.
		closePopup();

		type(R.id.username_textfield, "bob");
		click(R.id.btn_login);
		assertEquals("Password must be filled", popup());
		closePopup();

		type(R.id.password_textfield, "wrong");
		click(R.id.btn_login);
		idleUntil(() -> popup() != null);
		assertEquals("Wrong username or password", popup());
		closePopup();

		// Set so that the next login request fails, which yields a generic retry message.
		server().failNext("/user/login");
		click(R.id.btn_login);
		idleUntil(() -> popup() != null);
		assertEquals("Please try again later", popup());
		assertTrue(results.isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void playNowLogsAGuestInAfterTheInsecureWarning() throws Exception {
		click(R.id.playnow_login_button);
		idleUntil(() -> popup() != null);
		assertEquals("Please bind your account first", popup());
		assertTrue(results.isEmpty());

		// Closing the popup releases the result, which is read right away with no idling.
		closePopup();
		JSONObject result = new JSONObject(results.get(0));
		assertEquals(1, result.getInt("ErrorCode"));
		assertEquals(1, result.getInt("IsPlayNow"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registerCreatesAccountAndKeepsItForTheNextLogin() throws Exception {
		// This button switches to the register form, whose username, password and email fields
		// share the ids used by the login form.
		click(R.id.garvitia_login_button);
		fillRegisterForm("carol", "pw123", "pw123", "carol@mail.example");
		((CheckBox) activity.findViewById(R.id.check_eula_button)).setChecked(true);
		click(R.id.submit_button);
		idleUntil(() -> !results.isEmpty());

		JSONObject result = new JSONObject(results.get(0));
		assertEquals(1, result.getInt("ErrorCode"));
		assertEquals("carol", result.getString("Username"));
		assertTrue(activity.isFinishing());

		// A new LoginActivity prefills the registered username and password, so the credentials
		// were stored when registering succeeded.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("carol", text(R.id.username_textfield));
		assertEquals("pw123", text(R.id.password_textfield));
	}

	@Test
	public void registerFormRefusals() {
		click(R.id.garvitia_login_button);
		fillRegisterForm("dan", "pw1", "pw2", "dan@mail.example");
		click(R.id.submit_button);
		assertEquals("Confirm password does not match", popup());
		closePopup();

		fillRegisterForm("dan", "pw1", "pw1", "not-an-email");
		click(R.id.submit_button);
		assertEquals("Email is invalid", popup());
		closePopup();

		fillRegisterForm("dan", "pw1", "pw1", "dan@mail.example");
		click(R.id.submit_button);
		assertEquals("Please accept the EULA", popup());
		// Settling first means any stray request would have reached the server before its log is
		// checked.
		settle();
		assertTrue(server().requests().isEmpty());
	}

	@Test
	public void forgotPasswordShowsTheServersAnswerThenReturns() {
		register("erin", "pw", "erin@mail.example");
		click(R.id.btn_forgot_password);
		type(R.id.email_textfield, "erin@mail.example");
		click(R.id.submit_button);
		idleUntil(() -> popup() != null);
		assertEquals("A link to reset the password of erin was sent to erin@mail.example", popup());

		closePopup();
		assertNull(activity.findViewById(R.id.email_textfield));
		assertNotNull(activity.findViewById(R.id.btn_login));
	}

	@Test
	public void forgotPasswordRefusals() {
		click(R.id.btn_forgot_password);
		click(R.id.submit_button);
		assertEquals("Email must be filled", popup());
		closePopup();

		type(R.id.email_textfield, "nobody@mail.example");
		click(R.id.submit_button);
		idleUntil(() -> popup() != null);
		assertEquals("No account uses this email", popup());
		closePopup();
		assertNotNull(activity.findViewById(R.id.email_textfield));
	}

	@Test
	public void facebookLoginSignsInAndStoresTheSocialKeys() throws Exception {
		click(R.id.facebook_login_button);
		answerSignIn(64206, Activity.RESULT_OK, new Intent());
		idleUntil(() -> !results.isEmpty());

		assertEquals(1, new JSONObject(results.get(0)).getInt("ErrorCode"));
		// The value under this key must equal the id shown, and the one checked below must be
		// non-empty.
		assertEquals("100000000000001", stored("fbie321"));
		assertFalse(stored("ftkDD201").isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void facebookCancelShowsAPopupAndSendsNothing() {
		click(R.id.facebook_login_button);
		answerSignIn(64206, Activity.RESULT_CANCELED, null);
		idleUntil(() -> popup() != null);
		assertEquals("Please try again later", popup());
		assertTrue(results.isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void googleLoginNeedsPlayServicesThenSignsIn() throws Exception {
		click(R.id.google_login_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The exact message text, spelling included, is asserted.
		assertEquals("Google Play Services is not avalaible. Install now ? ", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
		click(R.id.google_login_button);
		answerSignIn(9001, Activity.RESULT_OK, new Intent());
		idleUntil(() -> !results.isEmpty());

		assertEquals(1, new JSONObject(results.get(0)).getInt("ErrorCode"));
		assertEquals("200000000000001", stored("fbie321"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Registers through AccountManager instead of the form and blocks until its callback fires;
	 * the flag sits in an array because a lambda can only capture effectively final variables.
	 */
	private void register(String username, String password, String email) {
		boolean[] done = {false};
		AccountManager.getInstance().doRegisterGarvitia(activity, username, password, email,
				(code, message, account, response) -> done[0] = true);
		idleUntil(() -> done[0]);
	}

	private void fillRegisterForm(String username, String password, String confirm, String email) {
		type(R.id.username_textfield, username);
		type(R.id.password_textfield, password);
		type(R.id.password_confirm_textfield, confirm);
		type(R.id.email_textfield, email);
	}

	// The sign-in screen the app started for a result answers as the user would.
	private void answerSignIn(int requestCode, int resultCode, Intent data) {
		// Takes the oldest pending started-for-result intent, checks its request code, and
		// delivers the result to the activity as if that screen had finished; an intent started
		// with any other code fails the assertion.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
	}

	private String stored(String key) {
		// Reads the "cfgisdk" preferences file, returning an empty string for an absent key.
		return activity.getSharedPreferences("cfgisdk", Context.MODE_PRIVATE).getString(key, "");
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	// The status popup's message (@id/content), or null when none is shown.
	private String popup() {
		// findViewById returns null while no popup is attached, which is how the polling loops
		// detect that one has appeared.
		TextView content = activity.findViewById(R.id.content);
		return content == null ? null : content.getText().toString();
	}

	private void closePopup() {
		// Climbs from the message view through its parents until one contains the close button,
		// then clicks that button; this requires a showing popup, because a null view would throw.
		View view = activity.findViewById(R.id.content);
		while (view.findViewById(R.id.x_button) == null) {
			view = (View) view.getParent();
		}
		view.findViewById(R.id.x_button).performClick();
	}
}
