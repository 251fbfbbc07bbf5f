/*
 * On any broadcast it receives, starts the date service and its midnight alarm again, but only
 * when the saved running and start-on-boot flags are both true and the service is not already
 * running.
 */
package com.alsadex.datestatusbar;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StartOnBoot extends BroadcastReceiver {

	public StartOnBoot() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences settings = context.getSharedPreferences(DateStatusBar.PREFS_NAME, Context.MODE_PRIVATE);
		boolean isServiceSavedToRun = settings.getBoolean(DateStatusBar.SERVICE_RUNNING, false);
		boolean isStartOnBoot = settings.getBoolean(DateStatusBar.START_BOOT, false);

		// The running check keeps a repeat broadcast from starting the service and scheduling the
		// alarm a second time.
		if (isStartOnBoot && isServiceSavedToRun && !isMyServiceRunning(context)) {
			DateStatusBarChanged dateStatusBarChanged = new DateStatusBarChanged();
			dateStatusBarChanged.start(context);

		}
	}

	/*
	 * Service Helper method
	 */
	private boolean isMyServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// The class name is matched as a literal string, so it must be changed if
			// DateStatusBarService is renamed or moved.
			if ("com.alsadex.datestatusbar.DateStatusBarService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
