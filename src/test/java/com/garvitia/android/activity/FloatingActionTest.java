/*
 * Drives the floating-action feature under Robolectric in three scenarios. The first is the
 * overlay-permission prompt that gates the floating service. The second is the service's overlay
 * button opening a menu activity whose entries depend on a stored login. The third is the
 * in-activity action button's tap, drag, wall snap and trash drop. setUp builds a fresh game
 * activity through TestSupport and tearDown destroys it, while the application shadow collects
 * started services and activities for all three tests. Touches are synthesised as single-pointer
 * MotionEvents and animations are advanced by idling the main looper, so position and visibility
 * checks come after a settle step.
 */
package com.garvitia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.CfgIsdk;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.model.Account;
import com.garvitia.android.service.ServiceFloatingAction;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating button, its menu and the in-app action button. */
@RunWith(RobolectricTestRunner.class)
public class FloatingActionTest {
	/**
	 * Game activity controller, rebuilt before each test by TestSupport.freshGame and walked
	 * through pause, stop and destroy in tearDown.
	 */
	private ActivityController<AxonBaseActivity> game;
	/**
	 * The game's activity instance, used as the host for SDK calls and as the source of activities
	 * started for a result.
	 */
	private Activity host;
	/**
	 * Shadow of the application whose queues hold started services and plain started activities;
	 * each getNext call removes the entry it returns, while peek leaves it queued.
	 */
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

	/**
	 * Builds one MotionEvent with equal down and event times and metaState 0, sends it through
	 * dispatchTouchEvent so the view's own touch handling sees it, then recycles it.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Advances the paused main looper's clock by 500 ms so posted animation frames and delayed
	 * runnables run; every getX, visibility or scale check after a touch relies on this having
	 * happened.
	 */
	private static void settleAnimations() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Class name of the started component, or null when nothing was started, so assertEquals
	 * reports a missing start as null instead of throwing.
	 */
	private static String started(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * With overlays denied, the request stores a preference flag and shows a prompt instead of
	 * starting the service. Accepting the prompt opens the overlay-permission settings for a
	 * result, and once the permission is granted the service starts on the next resume. Declining
	 * starts neither the settings page nor the service.
	 */
	@Test
	public void showFloatingActionAsksForOverlayThenTheServiceRunsOnResume() {
		ShadowSettings.setCanDrawOverlays(false);
		Garvitia.showFloatingActionFullScreen(host);
		// Read back under the key the code uses, the preference must equal "1" right after the
		// request, even though the permission is still missing.
		assertEquals("1", CfgIsdk.setget_preference_str("", host, CfgIsdk.get_id, "mfl673r"));
		assertNull("no button without the permission", app.peekNextStartedService());

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("Draw Over Other Apps"));
		// The click's work is posted, so the looper is idled before the started-for-result intent
		// is read.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());

		// The user grants it; the game forwards the result and resumes.
		ShadowSettings.setCanDrawOverlays(true);
		Garvitia g = Garvitia.getInstance(host);
		// Forwarded with RESULT_CANCELED and null data; what differs from the first attempt is the
		// permission granted just above.
		g.onActivityResult(host, settings.requestCode, Activity.RESULT_CANCELED, null);
		g.onResume(host);
		// The service may be started from posted work, so the test polls with peek, leaving the
		// entry for getNextStartedService below to consume.
		TestSupport.idleUntil(() -> app.peekNextStartedService() != null);
		assertEquals(ServiceFloatingAction.class.getName(), started(app.getNextStartedService()));

		// Refused: "No" starts nothing, and no later resume does either.
		ShadowSettings.setCanDrawOverlays(false);
		Garvitia.showFloatingAction(host);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After "No", no settings request is queued, and a later onResume with the permission
		// still denied queues no service either.
		assertNull(shadowOf(host).getNextStartedActivityForResult());
		g.onResume(host);
		TestSupport.settle();
		assertNull(app.getNextStartedService());
	}

	/**
	 * Starts the floating service directly with overlays allowed; the test touches the button it
	 * added and checks the menu entries before and after an account is stored.
	 */
	@Test
	public void floatingButtonTapOpensMenuWhoseEntriesCheckLogin() {
		ShadowSettings.setCanDrawOverlays(true);
		ServiceFloatingAction service = Robolectric.setupService(ServiceFloatingAction.class);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
				service.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// The button is taken as the last view the service added to the window manager.
		View button = windows.get(windows.size() - 1);
		// A down and an up at the same point with no move between them count as a tap, which
		// starts the menu activity instead of a drag.
		touch(button, MotionEvent.ACTION_DOWN, 300, 100);
		touch(button, MotionEvent.ACTION_UP, 300, 100);
		Intent menuIntent = app.getNextStartedActivity();
		assertEquals(FloatingActionForcedActivity.class.getName(), started(menuIntent));

		// The menu is built from the started intent, so it sees the extras the service sent.
		FloatingActionForcedActivity menu = Robolectric.buildActivity(FloatingActionForcedActivity.class, menuIntent)
				.setup().get();
		View root = menu.findViewById(R.id.v_root);
		// With no stored user, the bind and profile entries only toast a login request: no
		// activity is started and the menu root stays visible.
		menu.findViewById(R.id.v_bind).performClick();
		assertEquals("Please Login First", ShadowToast.getTextOfLatestToast());
		// Reset so the next check reads a new toast; without it, the first toast's text would
		// satisfy the assertion.
		ShadowToast.reset();
		menu.findViewById(R.id.v_profile).performClick();
		assertEquals("Please Login First", ShadowToast.getTextOfLatestToast());
		assertNull(app.getNextStartedActivity());
		assertEquals(View.VISIBLE, root.getVisibility());

		// Entries that need no login start their page and hide the menu root.
		menu.findViewById(R.id.v_event).performClick();
		assertEquals(OpenEventActivity.class.getName(), started(app.getNextStartedActivity()));
		assertEquals(View.GONE, root.getVisibility());
		menu.findViewById(R.id.v_cs).performClick();
		Intent cs = app.getNextStartedActivity();
		assertEquals(OpenCSActivity.class.getName(), started(cs));
		// The customer-service page receives its URL in the "myurl" extra, here the default
		// string.
		assertEquals("CS_Url_default", cs.getStringExtra("myurl"));

		// Storing an account with an Id and a Token, parsed by Gson, is enough for the same two
		// entries to open their pages.
		SharedPreferencesManager.getInstance(menu).setLastUser(
				new Gson().fromJson("{\"Id\":\"10001\",\"Token\":\"tk\"}", Account.class));
		menu.findViewById(R.id.v_bind).performClick();
		assertEquals(BindAccountActivity.class.getName(), started(app.getNextStartedActivity()));
		menu.findViewById(R.id.v_profile).performClick();
		assertEquals(OpenProfileActivity.class.getName(), started(app.getNextStartedActivity()));
	}

	/**
	 * A tap opens and closes the entry group, and a drag past mid-screen snaps the button to the
	 * right wall. A drag also shows a trash target: a cancel over it keeps the button, while a
	 * release over it hides the button.
	 */
	@Test
	public void actionButtonTapOpensGroupDragSnapsToWallTrashHides() {
		Activity a = Robolectric.buildActivity(FloactingActionActivity.class).setup().get();
		// The button's size and visibility are read only after idling, once the activity has laid
		// out and animated it.
		settleAnimations();
		View main = a.findViewById(R.id.main_action);
		View cs = a.findViewById(R.id.action_cs);
		// The button's width is also the right-wall offset: snapped right, its x is the screen
		// width minus this size.
		int size = main.getWidth();
		float width = a.getResources().getDisplayMetrics().widthPixels;
		assertEquals(View.VISIBLE, main.getVisibility());

		// Tap: the group opens beside the button; an entry opens its page.
		touch(main, MotionEvent.ACTION_DOWN, 5, 5);
		touch(main, MotionEvent.ACTION_UP, 5, 5);
		settleAnimations();
		assertEquals(View.VISIBLE, cs.getVisibility());
		// The group opens to the right of the button, so with the button at the left edge the
		// entry's x is at least the button width.
		assertTrue("fanned out to the right", cs.getX() >= size);
		cs.performClick();
		assertEquals(OpenCSActivity.class.getName(), started(app.getNextStartedActivity()));
		// A second tap closes the group again, leaving the entry GONE.
		touch(main, MotionEvent.ACTION_DOWN, 5, 5);
		touch(main, MotionEvent.ACTION_UP, 5, 5);
		settleAnimations();
		assertEquals(View.GONE, cs.getVisibility());

		// Drag past the middle: it snaps to the right wall at the same height.
		touch(main, MotionEvent.ACTION_DOWN, 5, 5);
		// The move ends at 0.6 of the width plus the 5 px grab offset and 100 px lower; for
		// example, a width of 480 gives x 293, past the 240 midpoint, so the release snaps x to
		// 480 minus size and keeps y at 100.
		touch(main, MotionEvent.ACTION_MOVE, width * 0.6f + 5, 105);
		touch(main, MotionEvent.ACTION_UP, width * 0.6f + 5, 105);
		settleAnimations();
		assertEquals(width - size, main.getX(), 0.5f);
		assertEquals(100, main.getY(), 0.5f);

		// A drag shows the trash; dropped on it, the button hides.
		float x = main.getX() + 5, y = main.getY() + 5;
		touch(main, MotionEvent.ACTION_DOWN, x, y);
		// A 40 px diagonal move counts as a drag, which shows the trash target.
		touch(main, MotionEvent.ACTION_MOVE, x - 40, y + 40);
		settleAnimations();
		ArrayList<View> found = new ArrayList<>();
		// The trash view is found by a content description equal to the gv_trash string.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.gv_trash),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		View trash = found.get(0);
		// Cancelled over the trash: the trash goes, and the button stays, back on a wall.
		touch(main, MotionEvent.ACTION_MOVE, trash.getLeft() + 5, trash.getTop() + 5);
		// CANCEL over the trash hides the trash but keeps the button, which returns to a wall at
		// scale 1; only an UP over the trash hides the button.
		touch(main, MotionEvent.ACTION_CANCEL, trash.getLeft() + 5, trash.getTop() + 5);
		settleAnimations();
		assertEquals(View.GONE, trash.getVisibility());
		assertEquals(View.VISIBLE, main.getVisibility());
		assertTrue(main.getX() == 0 || Math.abs(main.getX() - (width - size)) < 0.5f);
		assertEquals(1f, main.getScaleX(), 0.01f);

		x = main.getX() + 5;
		y = main.getY() + 5;
		touch(main, MotionEvent.ACTION_DOWN, x, y);
		touch(main, MotionEvent.ACTION_MOVE, x - 40, y + 40);
		touch(main, MotionEvent.ACTION_MOVE, trash.getLeft() + 5, trash.getTop() + 5);
		touch(main, MotionEvent.ACTION_UP, trash.getLeft() + 5, trash.getTop() + 5);
		// The trash is GONE as soon as the finger is released, before any animation runs, while
		// the button becomes GONE only after settling.
		assertEquals(View.GONE, trash.getVisibility());
		settleAnimations();
		assertEquals(View.GONE, main.getVisibility());
	}
}
