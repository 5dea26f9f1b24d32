/*
 * Checks the follow round trip on the home channel. It follows Cricket with the Follow button of a
 * feature story on the explore screen and unfollows Tennis from its tab's popup menu, waiting each
 * time for the home's reference tabs to be rebuilt. It then clears PersistentCriteria's static
 * state and launches again, so the tabs must come from what was committed to SharedPreferences.
 * ChannelTest and PersistentCriteriaTest reuse forgetCriteria for the same reset.
 */
package com.norvarix.android.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarix.android.AppDriver;
import com.norvarix.android.R;
import com.norvarix.android.content.ContentActivity;
import com.norvarix.android.view.FollowButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J5: following and unfollowing rebuild the home channel, and the next start keeps the choice. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

	/** As in a new process: PersistentCriteria reads its SharedPreferences again. */
	static void forgetCriteria() throws Exception {
		// The reset goes by these three static field names through reflection, so renaming a field
		// makes getDeclaredField throw NoSuchFieldException.
		for (String name : new String[] {"loaded", "referenceUris", "createResourceRepresentation"}) {
			Field field = PersistentCriteria.class.getDeclaredField(name);
			field.setAccessible(true);
			// loaded is set to FALSE so the next read loads again, and the other two fields are
			// set to null.
			field.set(null, name.equals("loaded") ? Boolean.FALSE : null);
		}
	}

	/**
	 * Runs both before and after each test, so no test sees follows left in memory by another.
	 */
	@Before
	@After
	public void newProcess() throws Exception {
		forgetCriteria();
	}

	/** The reference tabs of the home's tab strip: title view to tab view. */
	private static List<View> tabs(Activity home) {
		List<View> tabs = new ArrayList<>();
		collect(home.findViewById(R.id.channel_pager_sliding_tab_strip), tabs);
		return tabs;
	}

	private static void collect(View view, List<View> tabs) {
		// The recursion stops at a title view and descends through groups otherwise, so the titles
		// come out in the tree's order.
		if (view != null && view.getId() == R.id.reference_channel_tab_text)
			tabs.add(view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), tabs);
	}

	private static List<String> titles(Activity home) {
		List<String> titles = new ArrayList<>();
		for (View tab : tabs(home))
			titles.add(((TextView) tab).getText().toString());
		return titles;
	}

	/** Opens the popup of the tab's "⋮" button. */
	private static Menu tabMenu(Activity home, String title) {
		// Clicks the menu button next to the matching title. If no title matches, the popup
		// returned is whichever one was opened last.
		for (View tab : tabs(home))
			if (((TextView) tab).getText().toString().equals(title))
				((View) tab.getParent()).findViewById(R.id.reference_channel_tab_menu).performClick();
		return ShadowPopupMenu.getLatestPopupMenu().getMenu();
	}

	private static FollowButton followButton(View view, String uri) {
		// Only a shown button whose reference URI matches counts, so hidden copies in the tree are
		// passed over.
		if (view instanceof FollowButton && view.isShown() && ((FollowButton) view).getReference().getUri().equals(uri))
			return (FollowButton) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				FollowButton found = followButton(((ViewGroup) view).getChildAt(i), uri);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void followAndUnfollowRebuildTheHomeAndTheNextStartKeepsThem() throws Exception {
		AppDriver.server();
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		assertEquals(Arrays.asList("Football", "Tennis", "Explore"), titles(home));
		// The Explore tab's menu has no follow item.
		assertNull(tabMenu(home, "Explore").findItem(R.id.menu_item_follow));

		// The search item opens the explore screen, where the Cricket feature story is.
		shadowOf(home).clickMenuItem(R.id.menu_item_search);
		ContentActivity explore = AppDriver.open(shadowOf(home).getNextStartedActivity(), "Cricket");
		View window = explore.getWindow().getDecorView();
		AppDriver.waitFor("the feature story's Follow button", () -> followButton(window, "pu:sport:cricket") != null);
		followButton(window, "pu:sport:cricket").performClick();
		assertEquals("Following", followButton(window, "pu:sport:cricket").getText().toString());
		AppDriver.back(explore);
		// A newly followed reference goes first, ahead of the existing tabs.
		AppDriver.waitFor("a Cricket tab on the home", () -> titles(home).equals(Arrays.asList("Cricket", "Football", "Tennis", "Explore")));
		assertTrue(AppDriver.texts(home).contains("All 3 feeds"));

		tabMenu(home, "Tennis").performIdentifierAction(R.id.menu_item_follow, 0);
		AppDriver.waitFor("the Tennis tab gone", () -> titles(home).equals(Arrays.asList("Cricket", "Football", "Explore")));

		// Drops the in-memory follows, so the next launch must read the committed choice.
		forgetCriteria();
		ContentActivity again = AppDriver.open(AppDriver.launch(), "Cricket");
		assertEquals(Arrays.asList("Cricket", "Football", "Explore"), titles(again));
	}
}
