/*
 * Static helpers that play the system's part in the tests. They give access to the app, its
 * preferences, the main looper and the alarm shadow. runStartedService takes the recorded service
 * request and runs create and one start command. The rest read the icon out of the foreground
 * notification and check the alarm against the next local midnight.
 */
package com.alsadex.datestatusbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Plays the system's part in the tests: runs started services and reads what the app left. */
final class TestSupport {

	/**
	 * Only static helpers, so no instances.
	 */
	private TestSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// This is the same preferences file that DateStatusBar writes, keyed by PREFS_NAME.
		return app().getSharedPreferences(DateStatusBar.PREFS_NAME, Context.MODE_PRIVATE);
	}

	static void idle() {
		// Runs everything queued on the main looper, such as broadcasts and posted callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** Asserts that the service was asked to start, and starts it as the system would. */
	static ServiceController<DateStatusBarService> runStartedService() {
		// This takes the request off the recorded queue, so each call matches exactly one start;
		// with no request, reading its component fails on null.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(DateStatusBarService.class.getName(), started.getComponent().getClassName());
		// Runs create, then one start command with flags 0 and start id 1.
		return Robolectric.buildService(DateStatusBarService.class, started).create().startCommand(0, 1);
	}

	static Notification notificationOf(ServiceController<DateStatusBarService> service) {
		return shadowOf(service.get()).getLastForegroundNotification();
	}

	/** The drawable the icon of colour set 0 to 6 must come from today, e.g. c2_tue7. */
	static String todaysIcon(int colour) {
		Calendar today = Calendar.getInstance();
		// Locale.US keeps the day abbreviation English under any default locale, so colour 2 on
		// Tuesday the 7th gives "c2_tue7".
		String day = new SimpleDateFormat("EEE", Locale.US).format(today.getTime()).toLowerCase(Locale.US);
		return "c" + colour + "_" + day + today.get(Calendar.DAY_OF_MONTH);
	}

	static String iconName(Notification notification) {
		// The notification holds only the icon's resource id, and this turns it into its drawable
		// name.
		return app().getResources().getResourceEntryName(notification.icon);
	}

	/**
	 * Adds a day, then zeroes the time fields; at 15:30 on 14 March this gives 00:00:00.000 on 15
	 * March, local time.
	 */
	static long nextMidnight() {
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		return midnight.getTimeInMillis();
	}

	static void assertMidnightAlarmSet() {
		// peek leaves the alarm queued, unlike getNextScheduledAlarm, which removes it.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// RTC means a wall-clock alarm without a wakeup.
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(nextMidnight(), alarm.triggerAtTime);
		assertEquals(DateStatusBarChanged.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
