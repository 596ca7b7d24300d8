/*
 * Tests the profile screen against the TestSupport server, using its helpers to log in, read popup
 * text and close popups. Each test resets the server and takes the host activity from TestSupport.
 * open() builds a fresh screen and polls until the username field is filled from the server, so
 * fields are only read after the account has loaded. submit() clicks a button, waits for the
 * popup, closes it and returns its text, leaving no popup behind for the next step.
 */
package com.garvitia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.garvitia.android.R;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.manager.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.closePopup;
import static testsupport.TestSupport.idleUntil;
import static testsupport.TestSupport.logIn;
import static testsupport.TestSupport.popupText;

@RunWith(RobolectricTestRunner.class)
public class OpenProfileActivityTest {
	private PlatformServer server;
	private Activity host;

	@Before
	public void setUp() {
		server = testsupport.TestSupport.server();
		server.reset();
		host = testsupport.TestSupport.host();
	}

	// Opens the profile and waits until the account read from the server is in the form.
	private static OpenProfileActivity open() {
		OpenProfileActivity screen = Robolectric.buildActivity(OpenProfileActivity.class).setup().get();
		// The username field stays empty until the server's account answer is applied; waiting for
		// it avoids reading a half-filled form.
		idleUntil(() -> !text(screen, R.id.username_textfield).isEmpty());
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/**
	 * The popup is closed before returning, so the next submit's wait sees a new popup instead of
	 * this one.
	 */
	private static String submit(Activity screen, int button) {
		screen.findViewById(button).performClick();
		idleUntil(() -> popupText(screen) != null);
		String message = popupText(screen);
		closePopup(screen);
		return message;
	}

	@Test
	public void updatesProfileAndChangesPassword() {
		logIn(host, "erin");
		OpenProfileActivity screen = open();
		assertEquals("erin", text(screen, R.id.username_textfield));
		assertEquals("erin@mail.example", text(screen, R.id.email_textfield));

		type(screen, R.id.fullname_textfield, "Erin Example");
		type(screen, R.id.city_textfield, "Lisbon");
		type(screen, R.id.mobile_phone_textfield, "0812345");
		// The birthdate is written as plain text into the picker field and must come back as the
		// same string.
		type(screen, R.id.birthdate_picker, "5/3/1990");
		type(screen, R.id.answer_textfield, "Rex");
		((RadioButton) screen.findViewById(R.id.female)).setChecked(true);
		((Spinner) screen.findViewById(R.id.secret_question_spinner)).setSelection(2);
		assertEquals(screen.getString(R.string.update_profile_successful), submit(screen, R.id.submit_button));

		// The fields come back from the server on the next visit.
		screen = open();
		assertEquals("Erin Example", text(screen, R.id.fullname_textfield));
		assertEquals("Lisbon", text(screen, R.id.city_textfield));
		assertEquals("0812345", text(screen, R.id.mobile_phone_textfield));
		assertEquals("5/3/1990", text(screen, R.id.birthdate_picker));
		assertEquals("Rex", text(screen, R.id.answer_textfield));
		assertTrue(((RadioButton) screen.findViewById(R.id.female)).isChecked());
		assertEquals(2, ((Spinner) screen.findViewById(R.id.secret_question_spinner)).getSelectedItemPosition());

		// The password button reveals the password form, including its own submit button.
		screen.findViewById(R.id.password_button).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.submit_password_button).getVisibility());
		// The old password must match the one the account was created with by logIn, since this
		// change succeeds.
		type(screen, R.id.old_password_textfield, "secret1");
		type(screen, R.id.new_password_textfield, "fresh22");
		type(screen, R.id.password_confirm_textfield, "fresh22");
		assertEquals(screen.getString(R.string.change_password_is_successful), submit(screen, R.id.submit_password_button));

		// Zero means no answer yet; the callback stores the returned code, which must be 1.
		int[] result = {0};
		AccountManager.getInstance().doLogin(host, "erin", "fresh22", (code, message, account, response) -> result[0] = code);
		idleUntil(() -> result[0] != 0);
		assertEquals(1, result[0]);
	}

	@Test
	public void closingWithNoScreenLeftOnlyDismisses() {
		NavigationController nav = new NavigationController(host);
		nav.popViewController_v2(host);
		nav.popViewController();
	}

	@Test
	public void refusesBadInputAndNonPlatformAccounts() {
		// Opened before any login in this test, the screen finishes itself.
		assertTrue(Robolectric.buildActivity(OpenProfileActivity.class).setup().get().isFinishing());

		// A Facebook account has a profile but no password of the platform.
		int[] login = {0};
		// The Facebook login is completed by handing the sign-in result straight to AccountManager
		// with the request code the login tests also use.
		AccountManager.getInstance().doFacebookLogin(host, (code, message, account, response) -> login[0] = code);
		AccountManager.getInstance().onActivityResult(host, 64206, Activity.RESULT_OK, new Intent());
		idleUntil(() -> login[0] == 1);
		OpenProfileActivity screen = open();
		// A social account is refused a password change at the button itself, before any form is
		// shown.
		assertEquals(screen.getString(R.string.only_platform_account_can_change_password),
				submit(screen, R.id.password_button));

		logIn(host, "frank");
		screen = open();
		type(screen, R.id.email_textfield, "frank-at-mail");
		assertEquals(screen.getString(R.string.email_is_invalid), submit(screen, R.id.submit_button));

		screen.findViewById(R.id.password_button).performClick();
		type(screen, R.id.old_password_textfield, "secret1");
		type(screen, R.id.new_password_textfield, "abc123");
		type(screen, R.id.password_confirm_textfield, "abc124");
		assertEquals(screen.getString(R.string.confirm_password_is_incorrect), submit(screen, R.id.submit_password_button));

		type(screen, R.id.old_password_textfield, "wrong1");
		type(screen, R.id.password_confirm_textfield, "abc123");
		assertEquals("Old password is incorrect", submit(screen, R.id.submit_password_button));
		// None of the refusals, including the malformed email, reached the profile update
		// endpoint.
		assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("POST /user/profile/update")));
	}
}
