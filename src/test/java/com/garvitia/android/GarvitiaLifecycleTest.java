/*
 * Drives the SDK through a game activity's lifecycle by calling its on* methods by hand, in
 * lifecycle order, on a fresh game built in setUp. It checks three things: the overlay view the
 * SDK adds to the host, the floating-action service starts and stops recorded by the shadow
 * application, and the preference strings the SDK writes. The "st88art" preference is what decides
 * whether onResume starts the service again.
 */
package com.garvitia.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.CfgIsdk;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garvitia.android.service.ServiceFloatingAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK joined to a game's activity and driven by its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class GarvitiaLifecycleTest {
	private ActivityController<AxonBaseActivity> game;
	private Activity host;
	private ShadowApplication app;

	@Before
	public void setUp() {
		game = TestSupport.freshGame();
		host = game.get();
		app = shadowOf((Application) RuntimeEnvironment.getApplication());
		// Overlay drawing is reported as allowed for every test in this class.
		ShadowSettings.setCanDrawOverlays(true);
	}

	@After
	public void tearDown() {
		game.pause().stop().destroy();
	}

	private String pref(String key) {
		// Reads through the same CfgIsdk call that writes with set_id, passing get_id instead, so
		// a test sees exactly the string the SDK stored under that key.
		return CfgIsdk.setget_preference_str("", host, CfgIsdk.get_id, key);
	}

	private static boolean isFloatingService(Intent intent) {
		// Gives false for the null returned when no start or stop is queued, so an empty queue
		// never matches.
		return intent != null && ServiceFloatingAction.class.getName().equals(intent.getComponent().getClassName());
	}

	@Test
	public void lifecycleAttachesOverlayResetsAndRestartsFloatingButton() {
		Garvitia g = Garvitia.getInstance(host);
		// Getting the instance alone already attaches the overlay to the host, hidden as GONE
		// until the button is shown.
		View main = host.findViewById(R.id.main_action);
		assertNotNull("overlay attached to the host", main);
		assertEquals(View.GONE, main.getVisibility());

		// A button left running by the previous session is reset on create.
		CfgIsdk.setget_preference_str("true", host, CfgIsdk.set_id, "st88art");
		g.onCreate(host, null);
		assertEquals("false", pref("st88art"));
		// onCreate both writes "false" and stops the service, so the stop is already queued when
		// it returns.
		assertTrue(isFloatingService(app.getNextStoppedService()));
		g.onStart(host);
		g.onResume(host);
		// With the flag at "false", neither onStart nor onResume starts anything.
		assertNull("not restarted while st88art is false", app.getNextStartedService());

		// The game shows the button: the service starts and marks itself for restart.
		Garvitia.showFloatingAction(host);
		assertTrue(isFloatingService(app.getNextStartedService()));
		// Robolectric records the start intent without running it, so the service is created here,
		// and its creation is what the next assertion sees writing "true".
		Robolectric.setupService(ServiceFloatingAction.class);
		assertEquals("true", pref("st88art"));

		// Drains every queued stop so the next stop read can only come from onPause.
		while (app.getNextStoppedService() != null) { }
		g.onPause(host);
		assertTrue("stopped on pause", isFloatingService(app.getNextStoppedService()));
		g.onResume(host);
		assertTrue("restarted on resume", isFloatingService(app.getNextStartedService()));

		g.onWindowFocusChanged(true, host);
		// A focus change is stored as the string "true" under yhasWindowFocus76sd.
		assertEquals("true", pref("yhasWindowFocus76sd"));
		// Even a configuration equal to the current one makes the SDK start the service again.
		g.onConfigurationChanged(new Configuration(host.getResources().getConfiguration()), host);
		assertTrue("restarted after a rotation", isFloatingService(app.getNextStartedService()));
		// False tells the game to handle back itself when no SDK page is open.
		assertFalse("nothing open to go back from", g.onBackPressed());
		g.onStop(host);

		// onDestroy removes the overlay and drops the instance, so the next getInstance builds a
		// new SDK object that attaches a fresh overlay.
		g.onDestroy(host);
		assertNull("overlay removed", host.findViewById(R.id.main_action));
		assertNotSame(g, Garvitia.getInstance(host));
		assertNotNull(host.findViewById(R.id.main_action));
	}

	@Test
	public void resumeKeepsTheFullScreenModeAndOnlyATrueFlagRestarts() {
		Garvitia g = Garvitia.getInstance(host);
		// The full-screen call stores Floating_FullScreen under mfl673r, compared in its string
		// form.
		Garvitia.showFloatingActionFullScreen(host);
		assertEquals(String.valueOf(Garvitia.Floating_FullScreen), pref("mfl673r"));
		// Clears the start from the show call, so the next read can only come from onResume.
		app.clearStartedServices();

		// Upper-case "TRUE" still restarts, so the flag is compared without regard to case.
		CfgIsdk.setget_preference_str("TRUE", host, CfgIsdk.set_id, "st88art");
		g.onResume(host);
		assertTrue(isFloatingService(app.getNextStartedService()));
		assertEquals("full-screen mode survives the restart", "1", pref("mfl673r"));

		// Any other text, here "yes", counts as false and starts nothing.
		CfgIsdk.setget_preference_str("yes", host, CfgIsdk.set_id, "st88art");
		g.onResume(host);
		assertNull(app.getNextStartedService());
	}
}
