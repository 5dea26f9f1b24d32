package com.norvarix.android.content.navigation;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Implemented by an ancestor fragment or the activity and found through NavigationHelper. Child
 * fragments set titles and push activities through it.
 */
public interface NavigationHandler {
	/**
	 * Sets the titles for the elements in the navigation bar
	 *
	 * @param navigationTitles the list of titles
	 */
	void setNavigationTitles(ArrayList<String> navigationTitles);

	/**
	 * Sets the title for the top-level element in the navigation bar
	 * @param navigationTitle the title
	 */
	void setNavigationTitle(String navigationTitle);

	/**
	 * Navigates forward, pushing an activity on this activity's back stack
	 *
	 * @param intent         the intent to launch the activity
	 * @param displayInterstitial if <code>true</code> shows an interstitial ad before the activity, if <code>false</code>
	 *                            launches the activity directly
	 */
	void pushActivity(Intent intent, boolean displayInterstitial);
}
