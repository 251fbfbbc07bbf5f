/*
 * Sends the boot broadcast to the receivers declared in the manifest. The service and the midnight
 * alarm must start only when both saved flags are true and ActivityManager does not already list
 * the service as running.
 */
package com.alsadex.datestatusbar;

import static com.alsadex.datestatusbar.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartOnBootTest {

	/**
	 * commit writes synchronously, so the receiver reads these values when the broadcast arrives.
	 */
	private void saveFlags(boolean serviceRunning, boolean startOnBoot) {
		prefs().edit().putBoolean(DateStatusBar.SERVICE_RUNNING, serviceRunning)
				.putBoolean(DateStatusBar.START_BOOT, startOnBoot).commit();
	}

	/** The system's boot broadcast, delivered to the receivers that the manifest declares. */
	private void boot() {
		// sendBroadcast only queues the broadcast; idle delivers it.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	/**
	 * Checks that neither a service start nor any alarm was recorded.
	 */
	private void assertNothingStarted() {
		assertNull(shadowOf(app()).getNextStartedService());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void bootStartsTheServiceAndAlarmWhenBothFlagsAreSaved() {
		saveFlags(true, true);

		boot();

		assertEquals(todaysIcon(DateStatusBar.WHITE), iconName(notificationOf(runStartedService())));
		assertMidnightAlarmSet();
	}

	@Test
	public void bootDoesNothingWhenStartOnBootIsOff() {
		saveFlags(true, false);

		boot();

		assertNothingStarted();
	}

	@Test
	public void bootDoesNothingWhenTheServiceIsAlreadyRunning() {
		saveFlags(true, true);
		// A faked running-service entry, so the receiver's ActivityManager check finds the service
		// already running.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), DateStatusBarService.class);
		ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setServices(Collections.singletonList(running));

		boot();

		assertNothingStarted();
	}
}
