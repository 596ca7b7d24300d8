/*
 * Follows the expansion downloader from alarm to service. The service names its alarm receiver
 * class, and an alarm aimed at that receiver is fired. The receiver starts the download service,
 * and that service's start command ends in the unlicensed failure state and stops itself.
 */
package com.velrobex.android.fi;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The downloader's alarm wakes the receiver, which starts the download service; the licence is refused. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest {
	@Test
	public void alarmStartsServiceAndLicenceIsRefused() {
		Application app = RuntimeEnvironment.getApplication();
		// The downloader sets its alarm for the receiver the service names.
		ServiceController<AxonGoogleDownloadService> first = Robolectric.buildService(AxonGoogleDownloadService.class).create();
		// The intent targets the receiver class that the first service instance reports, so firing
		// the alarm broadcasts to it.
		Intent wake = new Intent().setClassName(app, first.get().getAlarmReceiverClassName());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
				PendingIntent.getBroadcast(app, 0, wake, PendingIntent.FLAG_IMMUTABLE));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// fireAlarm sends the pending broadcast, and idling the main looper lets the receiver run
		// and start the service.
		shadowOf(alarms).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AxonGoogleDownloadService.class.getName(), started.getComponent().getClassName());
		ServiceController<AxonGoogleDownloadService> service = Robolectric.buildService(AxonGoogleDownloadService.class, started).create();
		// lastState is static and can hold a value from an earlier run, so it is cleared before
		// the command.
		DownloaderService.lastState = 0;
		// Runs onStartCommand with no flags and start id 1.
		service.startCommand(0, 1);
		assertEquals(DownloaderService.STATE_FAILED_UNLICENSED, DownloaderService.lastState);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
