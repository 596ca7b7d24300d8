/*
 * Drives BindAccountActivity against the recording server for a logged-in user. A guest binds to a
 * Garvitia account through the form, then to Facebook and Google by answering their sign-in
 * screens, and once every channel is bound each button only shows a popup. The second test checks
 * that the screen closes straight away with no login. It also checks that a Facebook identity
 * already tied to another account is refused and that a cancelled sign-in is reported. setUp
 * resets the server, takes a host activity and registers a package named com.google.android.gms
 * with the package manager.
 */
package com.garvitia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garvitia.android.R;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.closePopup;
import static testsupport.TestSupport.idleUntil;
import static testsupport.TestSupport.logIn;
import static testsupport.TestSupport.popupText;

@RunWith(RobolectricTestRunner.class)
public class BindAccountActivityTest {
	private PlatformServer server;
	private Activity host;

	@Before
	public void setUp() {
		server = testsupport.TestSupport.server();
		server.reset();
		host = testsupport.TestSupport.host();
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	private static BindAccountActivity open() {
		// setup runs create through resume, so a screen that finishes itself on creation is
		// already finishing when returned.
		return Robolectric.buildActivity(BindAccountActivity.class).setup().get();
	}

	// Answers the social sign-in screen the bind button started, as the user would.
	private static void answerSignIn(BindAccountActivity screen, int requestCode, int resultCode) {
		// Fails unless the button started its sign-in with the expected request code.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// receiveResult hands the answer to the screen's onActivityResult as if the sign-in screen
		// had returned.
		shadowOf(screen).receiveResult(started.intent, resultCode, new Intent());
	}

	private static String awaitPopup(Activity screen) {
		// Popups appear only after the server answers, so this polls until there is text.
		idleUntil(() -> popupText(screen) != null);
		return popupText(screen);
	}

	@Test
	public void guestBindsToGarvitiaFacebookAndGoogle() {
		// A null name logs in the guest that the binds start from.
		logIn(host, null);
		SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(host);

		BindAccountActivity screen = open();
		screen.findViewById(R.id.garvitia_bind_button).performClick();
		((EditText) screen.findViewById(R.id.username_textfield)).setText("carol");
		((EditText) screen.findViewById(R.id.password_textfield)).setText("pw1234");
		((EditText) screen.findViewById(R.id.password_confirm_textfield)).setText("pw1234");
		((EditText) screen.findViewById(R.id.email_textfield)).setText("carol@mail.example");
		((CheckBox) screen.findViewById(R.id.check_eula_button)).setChecked(true);
		// The form is filled with matching passwords and the EULA box checked before submitting.
		screen.findViewById(R.id.submit_button).performClick();
		assertTrue(awaitPopup(screen).toLowerCase().startsWith("binding account successful"));
		assertTrue(prefs.isLastUserBoundWithGarvitia());
		assertEquals("carol", prefs.getLastUsername());
		// Closing the success popup finishes the screen, so a new one is opened for each channel.
		closePopup(screen);
		assertTrue(screen.isFinishing());

		screen = open();
		screen.findViewById(R.id.facebook_bind_button).performClick();
		// 64206 is the request code the Facebook button's sign-in is started with, checked inside
		// answerSignIn.
		answerSignIn(screen, 64206, Activity.RESULT_OK);
		assertEquals(screen.getString(R.string.account_binding_successful), awaitPopup(screen));
		closePopup(screen);
		assertTrue(screen.isFinishing());

		screen = open();
		screen.findViewById(R.id.google_bind_button).performClick();
		answerSignIn(screen, 9001, Activity.RESULT_OK);
		assertEquals(screen.getString(R.string.account_binding_successful), awaitPopup(screen));
		closePopup(screen);
		assertTrue(prefs.isLastUserBoundWithFacebook() && prefs.isLastUserBoundWithGoogle());
		// The Google bind is posted to /user/bind/google with this social_id.
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /user/bind/google")
				&& r.contains("social_id=200000000000001")));

		// Each channel now bound only shows its own popup and asks nothing of the server.
		int before = server.requests().size();
		screen = open();
		int[] buttons = {R.id.garvitia_bind_button, R.id.facebook_bind_button, R.id.google_bind_button};
		int[] messages = {R.string.account_has_been_bound, R.string.account_has_been_bound_to_facebook,
				R.string.account_has_been_bound_to_google};
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			assertEquals(screen.getString(messages[i]), popupText(screen));
			closePopup(screen);
		}
		// The request count is unchanged, so the already-bound popups are decided without the
		// server.
		assertEquals(before, server.requests().size());
	}

	@Test
	public void closesWithoutLoginAndShowsFailures() {
		// Without a login the screen finishes during setup.
		assertTrue(open().isFinishing());

		// A Facebook identity already used by another account is refused by the server.
		int[] login = {0};
		// A first Facebook login, completed through AccountManager's onActivityResult, ties the
		// social identity to an account of its own.
		AccountManager.getInstance().doFacebookLogin(host, (code, message, account, response) -> login[0] = code);
		AccountManager.getInstance().onActivityResult(host, 64206, Activity.RESULT_OK, new Intent());
		idleUntil(() -> login[0] == 1);
		// dave then logs in, so binding that same identity to him is refused.
		logIn(host, "dave");
		BindAccountActivity screen = open();
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.facebook_bind_button).performClick();
		answerSignIn(screen, 64206, Activity.RESULT_OK);
		assertEquals("This Facebook account is already used by another account", awaitPopup(screen));
		closePopup(screen);
		// The refused bind leaves the Facebook flag unset for dave.
		assertFalse(SharedPreferencesManager.getInstance(host).isLastUserBoundWithFacebook());

		// A cancelled sign-in closes the loading and tells the user.
		screen.findViewById(R.id.facebook_bind_button).performClick();
		answerSignIn(screen, 64206, Activity.RESULT_CANCELED);
		assertEquals("Facebook login cancelled", awaitPopup(screen));
	}
}
