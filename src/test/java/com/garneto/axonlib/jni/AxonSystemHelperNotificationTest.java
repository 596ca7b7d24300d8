/*
 * Checks that the engine's notification calls schedule alarms with the shadow alarm manager, that
 * NotificationReceiver turns a fired alarm into a shown notification, and that removal clears
 * both. Alarms are fired by hand, and the main looper is drained before the shadow notification
 * manager is read. The content is a RemoteViews layout, so text applies it into a throwaway
 * FrameLayout to read the title and content views. The notification id is the key for the alarm,
 * the shown notification and removal, so reusing an id replaces the alarm instead of adding one.
 */
package com.garneto.axonlib.jni;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garneto.axonlib.R;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.base.NotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local notifications the engine schedules, shows through NotificationReceiver, and removes. */
@RunWith(RobolectricTestRunner.class)
public class AxonSystemHelperNotificationTest {
	private ActivityController<AxonBaseActivity> controller;
	private AxonBaseActivity activity;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		TestSupport.server();
		controller = TestSupport.startGame();
		activity = controller.get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/**
	 * Applies the notification's custom content view and reads the text of the TextView with the
	 * given id.
	 */
	private String text(Notification n, int id) {
		View view = n.contentView.apply(activity, new FrameLayout(activity));
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** An alarm for the delay; when it fires the receiver shows the title and text in the notification layout. */
	@Test
	public void createdNotificationShowsWhenAlarmFires() {
		// Time taken before the call, so the trigger can be bounded on both sides: a 60 s delay
		// falls between before + 60000 and now + 60000 ms.
		long before = System.currentTimeMillis();
		AxonSystemHelper.createNotification(7, 60, "Energy full", "Come back and play", false);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
		// An interval of 0 means a one-shot alarm for a notification that does not repeat.
		assertEquals(0, alarm.getIntervalMs());
		assertNull(notifications.getNotification(7));

		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = notifications.getNotification(7);
		assertEquals("Energy full", text(shown, R.id.title));
		assertEquals("Come back and play", text(shown, R.id.content));
		assertEquals("axon_channel_1", shown.getChannelId());
		// The content intent opens the game activity.
		assertEquals(AxonBaseActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Repeats: daily for createNotification(true) and createNotificationEx(1), weekly for other non-zero; the same id replaces; remove cancels alarm and shown notification. */
	@Test
	public void repeatReplaceAndRemove() {
		AxonSystemHelper.createNotification(8, 10, "t", "c", true);
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
		// Creating id 8 again with repeat 2 replaces its daily alarm with a weekly one, so the
		// count stays 1.
		AxonSystemHelper.createNotificationEx(8, 10, "t", "c", 2);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.peekNextScheduledAlarm().getIntervalMs());
		// Repeat 1 on a new id 9 adds a second, daily alarm.
		AxonSystemHelper.createNotificationEx(9, 10, "t", "c", 1);
		assertEquals(2, alarms.getScheduledAlarms().size());

		// A repeating one shows each time its alarm fires, and its alarm stays.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, notifications.size());
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Removing 9 cancels its alarm and its shown notification, and leaves 8 alone.
		AxonSystemHelper.removeNotification(9);
		assertEquals(1, notifications.size());
		assertEquals(1, alarms.getScheduledAlarms().size());
		AxonSystemHelper.removeNotification(8);
		assertEquals(0, notifications.size());
		assertEquals(0, alarms.getScheduledAlarms().size());

		// The show intent is handed straight to the receiver with no alarm and still shows a
		// notification. The action and the three extras are what the receiver reads.
		Intent show = new Intent(activity, NotificationReceiver.class).setAction("AXON_GAME_SHOW_NOTIFICATION")
				.putExtra("notificationId", 9).putExtra("title", "t").putExtra("content", "c");
		new NotificationReceiver().onReceive(activity, show);
		assertEquals(1, notifications.size());
		AxonSystemHelper.removeNotification(9);
		assertEquals(0, notifications.size());

		// Any other action is ignored, even when a notification id is present.
		new NotificationReceiver().onReceive(activity, new Intent("OTHER").putExtra("notificationId", 9));
		assertEquals(0, notifications.size());
	}
}
