package com.alsadex.datestatusbar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

/**
 * Fired by the midnight alarm. Restarting the service redraws the icon for the new date.
 */
public class DateStatusBarChanged extends BroadcastReceiver {
    private PendingIntent pendingIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The alarm is one-shot, so each delivery must schedule the next one.
		context.startService(new Intent(context, DateStatusBarService.class));
		// schedule next update
		setAlarm(context);
	}

	public void start(Context context) {
		context.startService(new Intent(context, DateStatusBarService.class));
		// schedule next update
		setAlarm(context);
	}

	/**
	 * Callers create a fresh instance, so pendingIntent is usually null here. AlarmManager cancels
	 * by matching intent, so an equal broadcast PendingIntent is rebuilt with the same class and
	 * request code 0.
	 */
	public void stop(Context context) {
		context.stopService(new Intent(context, DateStatusBarService.class));
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (pendingIntent != null){
			alarm.cancel(pendingIntent);
		}else{
		    Intent intent = new Intent(context, DateStatusBarChanged.class);
		    pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		    alarm.cancel(pendingIntent);
		}
	}

	public void setAlarm(Context context) {
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// update again at the next midnight
		Calendar timeOff = Calendar.getInstance();
		
		// Adding one to DAY_OF_YEAR relies on the lenient Calendar to roll over. On 31 December of
		// a 365-day year, day 366 becomes 1 January of the next year.
		int dayOfYear = timeOff.get(Calendar.DAY_OF_YEAR);
		timeOff.set(Calendar.DAY_OF_YEAR, dayOfYear + 1);
		timeOff.set(Calendar.HOUR_OF_DAY, 0);
		timeOff.set(Calendar.MINUTE, 0);
		timeOff.set(Calendar.SECOND, 0);
		timeOff.set(Calendar.MILLISECOND, 0);
		
		Intent intent = new Intent(context, DateStatusBarChanged.class);
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		
		alarm.cancel(pendingIntent); // cancel any pending alarm
		// RTC does not wake the device, so the update arrives when the device next wakes after
		// midnight. From API 19 set is inexact and may defer it further, so setExact is used there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarm.setExact(AlarmManager.RTC, timeOff.getTimeInMillis(), pendingIntent);
		} else {
			alarm.set(AlarmManager.RTC, timeOff.getTimeInMillis(), pendingIntent);
		}
	}
}
