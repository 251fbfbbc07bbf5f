/*
 * Posts a foreground notification for today's date each time the service is started. It reads the
 * saved colour code, builds an icon name from the weekday and day of month, and looks that
 * drawable up by name. It uses the full localized date as the title and the day and week of the
 * year as the text. DateStatusBarChanged starts it when enabled and again from each midnight
 * alarm, so every start refreshes the same notification.
 */
package com.alsadex.datestatusbar;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.text.DateFormat;
import java.util.Calendar;

public class DateStatusBarService extends Service {
	/**
	 * A fixed ID, so each startForeground call replaces the previous date notification instead of
	 * adding another.
	 */
	private static int DATE_NOTIFICATIONS_ID = R.layout.date_status_bar_notification;

	private SharedPreferences settings;
	private Context context;
	int textColour = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		context = getApplicationContext();
		settings = getSharedPreferences(DateStatusBar.PREFS_NAME, Context.MODE_PRIVATE);
		startDateDisplay(context);

		// START_STICKY asks the system to recreate the service if it is killed, which calls
		// onStartCommand and rebuilds the notification.
		return START_STICKY;
	}

	/**
	 * stopForeground(true) also removes the notification, so stopping the service clears it from
	 * the status bar.
	 */
	@Override
	public void onDestroy() {
		// remove this service from foreground together with its notification
		stopForegroundService(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void startForegroundService(int id, Notification notification) {
		startForeground(id, notification);
	}

	public void stopForegroundService(boolean remove) {
		stopForeground(remove);
	}

	/**
	 * The colour is read again on every start, so a change saved by the settings screen shows up
	 * on the next restart. For example, a Wednesday the 14th with colour 2 gives "wed14" and then
	 * the drawable "c2_wed14".
	 */
	private void startDateDisplay(Context context) {
		settings = context.getSharedPreferences(DateStatusBar.PREFS_NAME, Context.MODE_PRIVATE);
		textColour = settings.getInt(DateStatusBar.TEXT_COLOUR, DateStatusBar.WHITE);

		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		String iconNamePostfix = buildIconNameString(dayOfWeek, dayOfMonth);
		int iconId = getNewIconId(context, iconNamePostfix);
		String title = statusTitleBuilder(c, context);
		String status = statusBuilder(c, context);
		showNotification(context, iconId, title, status);
	}

	/**
	 * Uses the FULL date style for the locale of the current resource configuration, so the title
	 * follows the device language.
	 */
	private String statusTitleBuilder(Calendar cal, Context context) {
		DateFormat df = DateFormat.getDateInstance(DateFormat.FULL, context.getResources().getConfiguration().locale);
		return df.format(cal.getTime());
	}

	/**
	 * Each label gets a leading space before its number; WEEK_OF_YEAR follows the default
	 * Calendar's week rules for the locale.
	 */
	private String statusBuilder(Calendar cal, Context context) {
		int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		int weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);

		StringBuffer sb = new StringBuffer();
		String dayNo = " " + context.getResources().getString(R.string.day_no);
		String weekNo = " " + context.getResources().getString(R.string.week_no);

		sb.append(dayNo).append(Integer.toString(dayOfYear));
		sb.append(weekNo).append(Integer.toString(weekOfYear));
		return sb.toString();
	}

	private void showNotification(Context context, int icon, String statusTitle, String status) {
		Notification notification;
		// getIdentifier returns 0 when no drawable with the built name exists, so that case shows
		// the fallback icon with the update strings instead of the date.
		if (icon > 0) {
			notification = new Notification(icon, "", System.currentTimeMillis());
		} else {
			notification = new Notification(R.drawable.updateicons, "", System.currentTimeMillis());
			statusTitle = context.getResources().getString(R.string.update_needed);
			status = context.getResources().getString(R.string.update_free);
		}

		// Tapping the notification opens the settings activity.
		Intent notificationIntent = new Intent(context, DateStatusBar.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;
		notification.setLatestEventInfo(context, statusTitle, status, contentIntent);
		// Assigning the flag replaces any others and marks the notification as ongoing.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		startForegroundService(DATE_NOTIFICATIONS_ID, notification);
	}

	/**
	 * The day of month is not zero-padded, so the 5th gives "sun5", not "sun05". The default case
	 * keeps "sun".
	 */
	private String buildIconNameString(int dayOfWeek, int dayOfMonth) {
		String day = "sun";
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			day = "sun";
			break;
		case Calendar.MONDAY:
			day = "mon";
			break;
		case Calendar.TUESDAY:
			day = "tue";
			break;
		case Calendar.WEDNESDAY:
			day = "wed";
			break;
		case Calendar.THURSDAY:
			day = "thu";
			break;
		case Calendar.FRIDAY:
			day = "fri";
			break;
		case Calendar.SATURDAY:
			day = "sat";
			break;
		default:
			break;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(day).append(Integer.toString(dayOfMonth));

		return sb.toString();
	}

	/**
	 * A colour code outside 0 to 6 falls back to the white "c0_" set.
	 */
	private int getNewIconId(Context context, String iconNamePostfix) {
		int resID = 0;
		switch (textColour) {
		case DateStatusBar.WHITE:
			resID = context.getResources().getIdentifier("c0_" + iconNamePostfix, "drawable", context.getPackageName());
			break;
		case DateStatusBar.GREY:
			resID = context.getResources().getIdentifier("c1_" + iconNamePostfix, "drawable", context.getPackageName());
			break;
		case DateStatusBar.BLUE:
			resID = context.getResources().getIdentifier("c2_" + iconNamePostfix, "drawable", context.getPackageName());
			break;
		case DateStatusBar.GREEN:
			resID = context.getResources().getIdentifier("c3_" + iconNamePostfix, "drawable", context.getPackageName());
			break;
		case DateStatusBar.RED_GREEN:
			resID = context.getResources().getIdentifier("c4_" + iconNamePostfix, "drawable", context.getPackageName());
			break;
		case DateStatusBar.ICS_BLUE:
			resID = context.getResources().getIdentifier("c5_" + iconNamePostfix, "drawable", context.getPackageName());
			break;
		case DateStatusBar.PINK:
			resID = context.getResources().getIdentifier("c6_" + iconNamePostfix, "drawable", context.getPackageName());
			break;
		default:
			resID = context.getResources().getIdentifier("c0_" + iconNamePostfix, "drawable", context.getPackageName());
		}
		return resID;
	}

}
