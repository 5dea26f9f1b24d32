/*
 * Drives the Explore screen's search through Robolectric. type sets the SearchView text and idles
 * the main looper past the debounce, results reads titles from row tags, and tapRow clicks a row.
 * The test goes from the home menu item into Explore, then through a matching search and a tap
 * into a channel, a no-results search whose row opens nothing, and a submitted query that opens a
 * channel directly. The helpers are package-level, so SearchBranchesTest reuses them.
 */
package com.norvarix.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;

import com.norvarix.android.AppDriver;
import com.norvarix.android.R;
import com.norvarix.android.content.ContentActivity;
import com.norvarix.android.domain.channel.Reference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J12: the home's search item opens Explore; what the user types or picks opens a channel. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Types the text into the Explore screen's search field and lets the debounce time pass. */
	static void type(Activity explore, String text) {
		// With submit false only the text changes, leaving the search to the screen's own text
		// listener.
		AppDriver.find(explore.getWindow().getDecorView(), SearchView.class).setQuery(text, false);
		// Advances the paused main looper 500 ms, so delayed work due within that time runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The titles of the result rows shown (none for the no-results row), or null when no result list shows. */
	static List<String> results(Activity explore) {
		// The first ListView in the window; null when the screen has none.
		ListView list = AppDriver.find(explore.getWindow().getDecorView(), ListView.class);
		// Any other adapter, such as the stream's, means the result list is not showing.
		if (list == null || !(list.getAdapter() instanceof SearchAdapter || list.getAdapter() instanceof NoResultsAdapter))
			return null;
		List<String> titles = new ArrayList<>();
		// Only laid-out children are read, so rows off screen are left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag(R.id.search_reference_tag);
			// The no-results row has no Reference tag, so it adds no title and yields an empty
			// list.
			if (tag instanceof Reference)
				titles.add(((Reference) tag).getTitle());
		}
		return titles;
	}

	static void tapRow(Activity explore, int position) {
		ListView list = AppDriver.find(explore.getWindow().getDecorView(), ListView.class);
		// position is used as both child index and adapter position, which matches only while the
		// first row is at the top.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void searchShowsReferencesAndOpensTheirChannels() throws Exception {
		AppDriver.server();
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		// Robolectric records the intent without starting the activity, so the next line opens it
		// by hand.
		shadowOf(home).clickMenuItem(R.id.menu_item_search);
		ContentActivity explore = AppDriver.open(shadowOf(home).getNextStartedActivity(), "Basketball");

		type(explore, "ball");
		AppDriver.waitFor("the references for \"ball\"", () -> Arrays.asList("Basketball", "Football").equals(results(explore)));
		assertEquals(true, AppDriver.texts(explore).containsAll(Arrays.asList("Harbour League", "Follow")));
		tapRow(explore, 0);
		// Opens the first reference's channel, then goes back to Explore for the next search.
		AppDriver.back(AppDriver.open(shadowOf(explore).getNextStartedActivity(), "Harbour Hawks edge overtime win"));

		type(explore, "zzz");
		AppDriver.waitFor("the no-results row", () -> AppDriver.texts(explore).contains("No results"));
		tapRow(explore, 0);
		assertNull(shadowOf(explore).getNextStartedActivity());

		// Submitting with true opens the channel for the typed text without a row being picked.
		AppDriver.find(explore.getWindow().getDecorView(), SearchView.class).setQuery("cricket", true);
		AppDriver.open(shadowOf(explore).getNextStartedActivity(), "Openers put on a century stand");
	}
}
