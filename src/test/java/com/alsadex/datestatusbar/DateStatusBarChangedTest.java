/*
 * Tests the midnight path. DateStatusBarChanged.start asks for the service and a midnight alarm.
 * The test runs the service, fires the alarm and checks that the receiver asks for the service
 * again. The redrawn notification must then replace the first one under the same foreground id,
 * show today's white icon and leave the next midnight alarm set.
 */
package com.alsadex.datestatusbar;

import static com.alsadex.datestatusbar.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DateStatusBarChangedTest {

	@Test
	public void midnightAlarmRedrawsTheDateAndSetsTheNextAlarm() throws Exception {
		new DateStatusBarChanged().start(app());
		ServiceController<DateStatusBarService> service = runStartedService();
		Notification before = notificationOf(service);
		// The redraw has to reuse this id, so the new notification replaces the old one instead of
		// appearing as a second one.
		int id = shadowOf(service.get()).getLastForegroundNotificationId();

		ShadowAlarmManager.ScheduledAlarm midnight = alarms().getNextScheduledAlarm();
		// Exact: an inexact alarm may be deferred past midnight and leave yesterday's date showing.
		assertEquals(0, midnight.getWindowLengthMs());
		// This fires the alarm's PendingIntent the way AlarmManager would, and idle then delivers
		// the broadcast to the receiver.
		midnight.operation.send();
		idle();

		Intent redraw = shadowOf(app()).getNextStartedService();
		assertEquals(DateStatusBarService.class.getName(), redraw.getComponent().getClassName());
		// This is start id 2 because it is the service's second start command; the first came from
		// runStartedService.
		service.withIntent(redraw).startCommand(0, 2);
		Notification after = notificationOf(service);
		assertNotSame(before, after);
		assertEquals(id, shadowOf(service.get()).getLastForegroundNotificationId());
		// White is the colour used when no colour has been saved.
		assertEquals(todaysIcon(DateStatusBar.WHITE), iconName(after));
		assertMidnightAlarmSet();
	}
}
