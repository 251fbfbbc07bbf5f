/*
 * Clicks the settings screen's outward buttons and checks the intent each one starts. The fallback
 * test lets only https links resolve and turns on Robolectric's activity check, so the store link
 * fails and the web link is opened instead.
 */
package com.alsadex.datestatusbar;

import static com.alsadex.datestatusbar.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExternalButtonManagerTest {

	/**
	 * JUnit creates a new test instance for every test, so each test gets a fresh activity.
	 */
	private final DateStatusBar activity = Robolectric.buildActivity(DateStatusBar.class).setup().get();

	/**
	 * Takes the next recorded activity start, so each call checks exactly one click.
	 */
	private void assertOpened(String link) {
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse(link), opened.getData());
	}

	@Test
	public void ourAppsOpensThePublisherInTheStore() {
		activity.findViewById(R.id.btnOurApps).performClick();

		// The button opens DateStatusBar.ourAppsLink, so this passes only while that link equals
		// PUBLISHER_SEARCH_GOOGLE.
		assertOpened(DateStatusBar.PUBLISHER_SEARCH_GOOGLE);
	}

	@Test
	public void ourAppsFallsBackToTheWebWithoutAStoreApp() {
		// Only a browser is installed, and starting an activity that nothing handles fails.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		// The fallback link must resolve against this filter, and the store link must not.
		web.addDataScheme("https");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
		// With this on, startActivity throws ActivityNotFoundException when no activity resolves;
		// by default Robolectric records every start.
		shadowOf(app()).checkActivities(true);

		activity.findViewById(R.id.btnOurApps).performClick();

		assertEquals(app().getString(R.string.google_not_found), ShadowToast.getTextOfLatestToast());
		assertOpened(DateStatusBar.PUBLISHER_SEARCH_GOOGLE_HTTP);
	}

	@Test
	public void followUsButtonOpensThePublisherOnThatNetwork() {
		// YouTube stands in for all four follow buttons, which all share setupLinkButton.
		activity.findViewById(R.id.youtube).performClick();

		assertOpened(ExternalButtonManager.PUBLISHER_SEARCH_YOUTUBE);
	}
}
