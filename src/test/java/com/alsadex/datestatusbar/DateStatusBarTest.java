/*
 * Drives the settings activity through Robolectric, starting from the launcher intent. Each test
 * then checks button states, saved preferences, the notification and the alarms. A start click
 * only records a service request, so each test runs the service itself through runStartedService
 * and then inspects what the service produced.
 */
package com.alsadex.datestatusbar;

import static com.alsadex.datestatusbar.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DateStatusBarTest {

	/** Opens the settings screen the way the launcher does. */
	private DateStatusBar open() {
		// open fails unless the manifest resolves this launcher intent to DateStatusBar.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		ResolveInfo resolved = app().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(DateStatusBar.class.getName(), resolved.activityInfo.name);
		// setup takes the activity through create, start and resume. idle then runs work posted
		// during that, such as the spinner's first selection callback.
		DateStatusBar activity = Robolectric.buildActivity(DateStatusBar.class, launcher).setup().get();
		idle();
		return activity;
	}

	private static boolean enabled(DateStatusBar activity, int id) {
		return activity.findViewById(id).isEnabled();
	}

	@Test
	public void opensFromLauncherWithNothingSaved() {
		DateStatusBar activity = open();

		// With nothing saved, only Start is enabled, and the start-on-boot box stays unchecked and
		// disabled until the service runs.
		assertTrue(enabled(activity, R.id.notifyStart));
		assertFalse(enabled(activity, R.id.notifyStop));
		CheckBox startOnBoot = activity.findViewById(R.id.chkStartOnBoot);
		assertFalse(startOnBoot.isChecked());
		assertFalse(startOnBoot.isEnabled());
		Spinner colours = activity.findViewById(R.id.spSelectIcon);
		// The seven entries are colours 0 to 6, and a spinner position is the colour constant
		// itself, which is why PINK can be used as an index.
		assertEquals(7, colours.getCount());
		assertEquals("Pink", colours.getItemAtPosition(DateStatusBar.PINK));
		// Opening the screen, including the spinner's initial selection, must not request the
		// service.
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void startShowsTodayInTheStatusBarUntilMidnight() {
		DateStatusBar activity = open();
		activity.findViewById(R.id.notifyStart).performClick();

		Notification notification = notificationOf(runStartedService());
		assertEquals(todaysIcon(DateStatusBar.WHITE), iconName(notification));
		Calendar today = Calendar.getInstance();
		// The title is today's full date in the default locale.
		assertEquals(DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(today.getTime()),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text keeps a leading space; on day 45 of the year in week 7 it reads " Day 45 Week
		// 7".
		assertEquals(" Day " + today.get(Calendar.DAY_OF_YEAR) + " Week " + today.get(Calendar.WEEK_OF_YEAR),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification must carry the ongoing flag.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Tapping the notification must open the settings screen as an activity.
		Intent onTap = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(shadowOf(notification.contentIntent).isActivity());
		assertEquals(DateStatusBar.class.getName(), onTap.getComponent().getClassName());
		assertMidnightAlarmSet();

		assertTrue(prefs().getBoolean(DateStatusBar.SERVICE_RUNNING, false));
		// Starting the service also saves start-on-boot as on.
		assertTrue(prefs().getBoolean(DateStatusBar.START_BOOT, false));
		assertFalse(enabled(activity, R.id.notifyStart));
		assertTrue(enabled(activity, R.id.notifyStop));
		assertTrue(enabled(activity, R.id.chkStartOnBoot));
	}

	@Test
	public void stopRemovesTheNotificationAndTheAlarm() {
		DateStatusBar activity = open();
		activity.findViewById(R.id.notifyStart).performClick();
		ServiceController<DateStatusBarService> service = runStartedService();

		// The stop request is only recorded, so the test destroys the service itself in order to
		// run its teardown.
		activity.findViewById(R.id.notifyStop).performClick();
		Intent stopped = shadowOf(app()).getNextStoppedService();
		assertEquals(DateStatusBarService.class.getName(), stopped.getComponent().getClassName());
		service.destroy();

		// Teardown must leave the foreground state, remove the notification and cancel every
		// alarm.
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		assertTrue(shadowOf(service.get()).getNotificationShouldRemoved());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertFalse(prefs().getBoolean(DateStatusBar.SERVICE_RUNNING, true));
		assertTrue(enabled(activity, R.id.notifyStart));
		assertFalse(enabled(activity, R.id.chkStartOnBoot));
	}

	@Test
	public void pickingAColourSavesItAndRedrawsTheIconInIt() {
		DateStatusBar activity = open();
		Spinner colours = activity.findViewById(R.id.spSelectIcon);

		// Stopped: the new colour also starts the service.
		colours.setSelection(DateStatusBar.BLUE);
		idle();
		assertEquals(DateStatusBar.BLUE, prefs().getInt(DateStatusBar.TEXT_COLOUR, -1));
		// With the service stopped, a colour change shows this toast and also starts the service
		// in the new colour.
		assertEquals(app().getString(R.string.restart_colour), ShadowToast.getTextOfLatestToast());
		assertEquals(todaysIcon(DateStatusBar.BLUE), iconName(notificationOf(runStartedService())));
		assertTrue(prefs().getBoolean(DateStatusBar.SERVICE_RUNNING, false));

		// Running: the service is restarted with the next colour.
		colours.setSelection(DateStatusBar.PINK);
		idle();
		assertEquals(DateStatusBarService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(todaysIcon(DateStatusBar.PINK), iconName(notificationOf(runStartedService())));
	}

	@Test
	public void startOnBootCheckboxIsSaved() {
		DateStatusBar activity = open();
		activity.findViewById(R.id.notifyStart).performClick();

		// Starting first saves START_BOOT as true, so the first click turns it off and the second
		// turns it back on.
		activity.findViewById(R.id.chkStartOnBoot).performClick();
		assertFalse(prefs().getBoolean(DateStatusBar.START_BOOT, true));
		activity.findViewById(R.id.chkStartOnBoot).performClick();
		assertTrue(prefs().getBoolean(DateStatusBar.START_BOOT, false));
	}

	@Test
	public void reopeningWhileRunningRebuildsTheNotificationAndKeepsTheSettings() {
		// Saved state of a running service with a green icon and start-on-boot off, written before
		// the screen opens.
		prefs().edit().putBoolean(DateStatusBar.SERVICE_RUNNING, true).putBoolean(DateStatusBar.START_BOOT, false)
				.putInt(DateStatusBar.TEXT_COLOUR, DateStatusBar.GREEN).commit();

		DateStatusBar activity = open();

		// Reopening stops the service and then starts it exactly once, with no second start
		// request and no colour toast.
		assertEquals(DateStatusBarService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(todaysIcon(DateStatusBar.GREEN), iconName(notificationOf(runStartedService())));
		assertNull(shadowOf(app()).getNextStartedService());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertMidnightAlarmSet();
		assertTrue(prefs().getBoolean(DateStatusBar.SERVICE_RUNNING, false));
		assertFalse(prefs().getBoolean(DateStatusBar.START_BOOT, true));
		assertEquals(DateStatusBar.GREEN, prefs().getInt(DateStatusBar.TEXT_COLOUR, -1));
		// The screen shows the saved settings: green selected, and the start-on-boot box enabled
		// but unchecked.
		assertEquals(DateStatusBar.GREEN, ((Spinner) activity.findViewById(R.id.spSelectIcon)).getSelectedItemPosition());
		assertTrue(enabled(activity, R.id.chkStartOnBoot));
		assertFalse(((CheckBox) activity.findViewById(R.id.chkStartOnBoot)).isChecked());
	}
}
