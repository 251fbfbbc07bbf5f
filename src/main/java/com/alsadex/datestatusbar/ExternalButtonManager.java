/*
 * Wires the settings screen's outward buttons so that each click opens a web or store address with
 * an ACTION_VIEW intent. setupAllButtons reads the buttons from the activity's current layout, so
 * it can only run once that layout is in place; a missing view makes setOnClickListener fail on
 * null. Only the our-apps button handles ActivityNotFoundException: it shows a toast and opens the
 * publisher search on the web instead.
 */
package com.alsadex.datestatusbar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * Gives the settings screen's outward buttons their links: the publisher's apps in the store and
 * the publisher on each social network.
 */
public class ExternalButtonManager {

	/**
	 * These addresses are opened exactly as written, and ExternalButtonManagerTest compares the
	 * opened intent data with them.
	 */
	public static final String PUBLISHER_SEARCH_FACEBOOK = "https://www.facebook.com/search/top?q=Sample+Studio";
	public static final String PUBLISHER_SEARCH_TWITTER = "https://twitter.com/search?q=Sample+Studio";
	public static final String PUBLISHER_SEARCH_GOOGLEPLUS = "https://plus.google.com/s/Sample+Studio";
	public static final String PUBLISHER_SEARCH_YOUTUBE = "https://www.youtube.com/results?search_query=Sample+Studio";

	/**
	 * Used for three things: finding the buttons, showing the toast and starting the viewing
	 * activities.
	 */
	private Activity activity;

	public ExternalButtonManager(Activity activity) {
		this.activity = activity;
	}

	public void setupAllButtons() {
		activity.findViewById(R.id.btnOurApps).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openLink(DateStatusBar.ourAppsLink);
				} catch (ActivityNotFoundException e) {
					// No store app: the same search on the web instead.
					Toast.makeText(activity, R.string.google_not_found, Toast.LENGTH_SHORT).show();
					openLink(DateStatusBar.PUBLISHER_SEARCH_GOOGLE_HTTP);
				}
			}
		});
		setupLinkButton(R.id.facebook, PUBLISHER_SEARCH_FACEBOOK);
		setupLinkButton(R.id.twitter, PUBLISHER_SEARCH_TWITTER);
		setupLinkButton(R.id.googleplus, PUBLISHER_SEARCH_GOOGLEPLUS);
		setupLinkButton(R.id.youtube, PUBLISHER_SEARCH_YOUTUBE);
	}

	/**
	 * The link is final so the anonymous listener can capture it, which gives each button its own
	 * address.
	 */
	private void setupLinkButton(int buttonId, final String link) {
		activity.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(link);
			}
		});
	}

	/**
	 * If nothing on the device handles the URI, this throws ActivityNotFoundException to the
	 * caller.
	 */
	private void openLink(String link) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
