/*
 * Runs the settings screen for the date notification. It loads three saved values (service
 * running, start on boot, colour index) from a private preferences file, shows them in a checkbox,
 * a colour spinner and start/stop buttons, and writes all three back through saveState after every
 * change. Starting and stopping go through DateStatusBarChanged, which starts or stops
 * DateStatusBarService and schedules or cancels its midnight alarm. The isRestart flag separates
 * internal stop-then-start cycles, which only rebuild the notification, from user actions, which
 * also change the saved flags and the controls.
 */
package com.alsadex.datestatusbar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

public class DateStatusBar extends Activity {

	/**
	 * DateStatusBarService and StartOnBoot open the same preference file by this name and read the
	 * same keys, so renaming any of them breaks those readers.
	 */
	public static final String PREFS_NAME = "com.alsadex.datestatusbar";
	public final static String SERVICE_RUNNING = "serviceRunning";
	public final static String START_BOOT = "startOnBoot";
	public final static String TEXT_COLOUR = "intTextColour";
	/**
	 * These values are both spinner positions and the stored colour code, so their order must
	 * match the colour_icons array; the service turns code n into the drawable prefix "cn_".
	 */
	public static final int WHITE = 0;
	public static final int GREY = 1;
	public static final int BLUE = 2;
	public static final int GREEN = 3;
	public static final int RED_GREEN = 4;
	public static final int ICS_BLUE = 5;
	public static final int PINK = 6;
	public static final String PUBLISHER_SEARCH_AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=com.alsadex.datestatusbar&showAll=1";
	public static final String PUBLISHER_SEARCH_GOOGLE_HTTP = "https://play.google.com/store/apps/developer?id=Sample+Studio";
	public static final String PUBLISHER_SEARCH_GOOGLE = "market://search?q=pub:Sample Studio";
	public static final String PUBLISHER_SEARCH_SAMSUNG_COUNTDOWN_APP = "samsungapps://ProductDetail/com.alsadex.countdownstatusbar";
	public static final boolean IS_SAMSUNG = false;
	public static final boolean IS_AMAZON = false;
	static String ourAppsLink = PUBLISHER_SEARCH_GOOGLE;
	SharedPreferences settings;
	/**
	 * Copies of the saved preferences; saveState always writes all three together.
	 */
	boolean isServiceSavedToRun = false;
	boolean isStartOnBoot = false;
	public int intTextColour = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.date_status_bar_notification);

		// Spinner labels; position i is saved as colour code i.
		String[] colourIcons = getResources().getStringArray(R.array.colour_icons);

		ourAppsLink = PUBLISHER_SEARCH_GOOGLE;

		// State is loaded before the controls are wired, so the initial setChecked and
		// setSelection show the saved values.
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		isServiceSavedToRun = settings.getBoolean(SERVICE_RUNNING, false);
		isStartOnBoot = settings.getBoolean(START_BOOT, false);
		intTextColour = settings.getInt(TEXT_COLOUR, WHITE);

		CheckBox chkStartOnBoot = (CheckBox) findViewById(R.id.chkStartOnBoot);
		chkStartOnBoot.setChecked(isStartOnBoot);
		// The listener is attached after the initial setChecked, so loading the saved value does
		// not trigger a save.
		chkStartOnBoot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isStartOnBoot = isChecked;
				saveState();
			}
		});

		Spinner spSelectIcon = (Spinner) findViewById(R.id.spSelectIcon);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, colourIcons);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSelectIcon.setAdapter(adapter);
		spSelectIcon.setSelection(intTextColour);
		spSelectIcon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// The spinner also reports its initial selection, which equals the loaded colour,
				// so this check stops that from restarting the service; for example saved colour
				// 3, setSelection(3), callback position 3 does nothing.
				if (intTextColour != position) {
					iconChanged(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Button button = (Button) findViewById(R.id.notifyStart);
		button.setOnClickListener(mStartListener);
		button = (Button) findViewById(R.id.notifyStop);
		button.setOnClickListener(mStopListener);

		ExternalButtonManager externalButtons = new ExternalButtonManager(this);
		externalButtons.setupAllButtons();

		// When saved as running, the service is stopped and started again with isRestart true,
		// which rebuilds the notification and reschedules the alarm without touching the saved
		// flags.
		if (isServiceSavedToRun) {
			stopService(true);
			startService(true);
		}
		setControls();
	}

	/**
	 * Saves the new colour, then starts the service so it rebuilds its icon. If it was not
	 * running, the user-start path also saves running and start-on-boot as true.
	 */
	public void iconChanged(int colourCode) {
		intTextColour = colourCode;
		saveState();
		Toast toast = Toast.makeText(this, R.string.restart_colour, Toast.LENGTH_SHORT);
		toast.show();
		if (!isServiceSavedToRun) {
			startService(false);
		} else {
			stopService(true);
			startService(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener mStartListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startService(false);
		}
	};

	private View.OnClickListener mStopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopService(false);
		}
	};

	/**
	 * On a user start (isRestart false), start-on-boot is also set true. setControls then checks
	 * the box, which runs its listener and saves once, and saveState saves again.
	 */
	private void startService(boolean isRestart) {
		DateStatusBarChanged dateStatusBarChanged = new DateStatusBarChanged();
		dateStatusBarChanged.start(this);
		if (!isRestart) {
			isServiceSavedToRun = true;
			isStartOnBoot = true;
			setControls();
			saveState();
		}
	}

	/**
	 * Only a user stop clears the running flag. Through setControls, the checkbox listener also
	 * sets start-on-boot to false.
	 */
	private void stopService(boolean isRestart) {
		DateStatusBarChanged dateStatusBarChanged = new DateStatusBarChanged();
		dateStatusBarChanged.stop(this);
		if (!isRestart) {
			isServiceSavedToRun = false;
			setControls();
			saveState();
		}
	}

	/**
	 * setChecked runs the checkbox listener when the state changes, so showing the stopped state
	 * turns isStartOnBoot off and saves it, even when called from onCreate.
	 */
	private void setControls() {
		CheckBox chkStartOnBoot = (CheckBox) findViewById(R.id.chkStartOnBoot);
		Button buttonStart = (Button) findViewById(R.id.notifyStart);
		Button buttonStop = (Button) findViewById(R.id.notifyStop);

		if (isServiceSavedToRun) {
			chkStartOnBoot.setChecked(isStartOnBoot);
			chkStartOnBoot.setEnabled(true);
			buttonStart.setEnabled(false);
			buttonStop.setEnabled(true);
		} else {
			chkStartOnBoot.setChecked(false);
			chkStartOnBoot.setEnabled(false);
			buttonStart.setEnabled(true);
			buttonStop.setEnabled(false);
		}

	}

	/**
	 * commit writes synchronously, so the values are stored before the service or boot receiver
	 * reads them.
	 */
	private void saveState() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SERVICE_RUNNING, isServiceSavedToRun);
		editor.putBoolean(START_BOOT, isStartOnBoot);
		editor.putInt(TEXT_COLOUR, intTextColour);
		editor.commit();
	}

}
