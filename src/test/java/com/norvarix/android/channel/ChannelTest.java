/*
 * Drives the channel screen through AppDriver against the local content server. Each test opens
 * either the home screen from the launcher's intent or a channel built from a query, then reads
 * the tab strip, the pager's adapter and the pager's current page to check which feed tabs exist
 * and what they show. The helpers below find a tab by its first visible text, leave match tabs out
 * when listing feed tabs, and read popup menus by item title. Waits go through AppDriver.waitFor
 * because loads finish on the paused main looper. The pager, adapter, strip and page helpers are
 * package-visible so LiveScoresTest can reuse them.
 */
package com.norvarix.android.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.norvarix.android.AppDriver;
import com.norvarix.android.R;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.ContentActivity;
import com.norvarix.android.content.WebFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J3 and J4: the channel screen's tabs of feeds, a tab's other views, its banner, and which tabs it has. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	/** Unfollowing changes PersistentCriteria's static state; the next test starts as a new process does. */
	@After
	public void forgetFollows() throws Exception {
		FollowTest.forgetCriteria();
	}

	@Test
	public void homeShowsTheServersFeedsInTabsAndATapOnATabShowsItsFeed() throws Exception {
		// Opening on "Football" waits until that text is on screen, so the tab strip has been
		// filled before it is read.
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		// feedTabs leaves match tabs out, so the strip may hold more views than the four titles
		// expected here.
		assertEquals(Arrays.asList("All 2 feeds", "Football", "Tennis", "Explore"), feedTabs(home));
		assertTrue(AppDriver.texts(home).contains("Playground"));
		// The pager starts on item 0, the all-feeds tab, so the current page's texts are that
		// tab's round-up once it has loaded.
		AppDriver.waitFor("the all feeds page", () -> startsWith(page(home), "All feeds round-up"));
		// The tab's first child holds its background, and find returns the first visible ImageView
		// beneath it.
		ImageView background = AppDriver.find(tab(home, "Football").getChildAt(0), ImageView.class);
		// The image arrives from the server after the tab is drawn. bitmapWidth unwraps a
		// TransitionDrawable to its second layer, so the wait ends only once the loaded
		// 320-pixel-wide bitmap is in place.
		AppDriver.waitFor("the Football tab's image from the server", () -> bitmapWidth(background.getDrawable()) == 320);

		View tennis = tab(home, "Tennis");
		// performClick selects the tab at once, but its feed loads afterwards, which is why the
		// wait below is needed.
		tennis.performClick();
		assertTrue(tennis.isSelected());
		AppDriver.waitFor("the Tennis feed", () -> startsWith(page(home), "Tennis round-up"));
	}

	@Test
	public void tabMenuShowsTheReferencesOtherViewsAndOneShowsInTheTab() throws Exception {
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		// Each tab has its own menu button. Clicking it builds a PopupMenu, which ShadowPopupMenu
		// records as the latest one.
		tab(home, "Football").findViewById(R.id.reference_channel_tab_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(Arrays.asList("Unfollow", "Share", "View news", "View highlights"), titles(popup.getMenu()));

		// The listener is called directly with the "View news" item, as a user's pick would call
		// it.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item(popup.getMenu(), "View news"));
		// Page 1 is the Football tab's fragment. The chosen view goes into its child fragment
		// manager, so the wait looks there for a WebFragment.
		Fragment footballPage = adapter(home).getItem(1);
		AppDriver.waitFor("the news page in the Football tab", () -> !footballPage.getChildFragmentManager().getFragments().isEmpty()
				&& footballPage.getChildFragmentManager().getFragments().get(0) instanceof WebFragment);
		WebView web = (WebView) footballPage.getChildFragmentManager().getFragments().get(0).getView();
		// server() returns the already running server, so its URL for the news document is the one
		// the web view must have loaded.
		assertEquals(AppDriver.server().url("/html/football-news.html"), shadowOf(web).getLastLoadedUrl());
		// Choosing a view inside a tab keeps the pager on that tab's page.
		assertEquals(1, pager(home).getCurrentItem());

		// Picking the stream again while the Tennis feature still loads: the menu offers the feature.
		tab(home, "Tennis").findViewById(R.id.reference_channel_tab_menu).performClick();
		// The popup is fetched again because this click built a new menu.
		popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item(popup.getMenu(), "View feature"));
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item(popup.getMenu(), "View stream"));
		// The menu is read from the same popup after both picks. Share and the extra views offered
		// for Football do not appear for Tennis at this point.
		assertEquals(Arrays.asList("Unfollow", "View feature"), titles(popup.getMenu()));
	}

	@Test
	public void bannerShowsBelowThePager() throws Exception {
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		// The banner is looked up once. The wait then polls until it is shown and laid out with a
		// height above zero.
		View banner = home.findViewById(R.id.channel_ad_view);
		AppDriver.waitFor("the banner", () -> banner.isShown() && banner.getHeight() > 0);
		// The banner's content puts the text "Ad" among the window's visible texts.
		assertTrue(AppDriver.texts(home).contains("Ad"));
		// The pager's bottom edge must be at or above the banner's top, so the two do not overlap.
		assertTrue(pager(home).getBottom() <= banner.getTop());
	}

	@Test
	public void onlyReferencesWithADisplayableViewGetTabsAndAllFeedsNeedsTwo() throws Exception {
		// Curling has no views; Cricket's first view is a channel, so its tab shows its stream.
		ContentActivity three = AppDriver.open(channel("i=pu%3Asport%3Abasketball&i=pu%3Asport%3Acricket&i=pu%3Asport%3Acurling"), "Cricket");
		// Curling gets no tab at all. With exactly two feeds, the first tab still reads "All
		// feeds".
		assertEquals(Arrays.asList("All feeds", "Basketball", "Cricket"), feedTabs(three));
		// getHref returns a full server URL, so the expectation is built with server().url.
		assertEquals(AppDriver.server().url("/streams/cricket"), adapter(three).getTab(2).getResourceRepresentation().getHref());

		ContentActivity one = AppDriver.open(channel("i=pu%3Asport%3Atennis"), "Tennis");
		// With a single reference, no all-feeds tab is added.
		assertEquals(Arrays.asList("Tennis"), feedTabs(one));
	}

	@Test
	public void homeShowsAllFeedsOnlyWhileMoreThanOneFeedIsFollowed() throws Exception {
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		tab(home, "Tennis").findViewById(R.id.reference_channel_tab_menu).performClick();
		// The follow item is run by its id. On a followed reference it unfollows, as its
		// "Unfollow" title in the other test shows.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_item_follow, 0);
		// Football and Explore are left, and Explore is not counted as a feed.
		AppDriver.waitFor("the home without Tennis", () -> feedTabs(home).equals(Arrays.asList("Football", "Explore")));
	}

	/**
	 * Builds the same kind of intent as AppDriver.intent, but for a channel URL. The query is
	 * appended exactly as given, so its values must arrive already percent-encoded.
	 */
	private static Intent channel(String query) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION, new ResourceRepresentation(
				"application/vnd.playup.channel+json", AppDriver.server().url("/channel?" + query)));
		return intent;
	}

	static ViewPager pager(Activity activity) {
		return activity.findViewById(R.id.channel_view_pager);
	}

	static ChannelPagerAdapter adapter(Activity activity) {
		// The cast throws ClassCastException if the pager holds any adapter other than
		// ChannelPagerAdapter.
		return (ChannelPagerAdapter) pager(activity).getAdapter();
	}

	/** The strip's tab views, one per page. */
	static ViewGroup tabStrip(Activity activity) {
		// The sliding strip wraps its tab views in a single container, which is why child 0 is
		// taken.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.channel_pager_sliding_tab_strip)).getChildAt(0);
	}

	/** The titles of the strip's tabs other than match tabs. */
	private static List<String> feedTabs(Activity activity) {
		List<String> titles = new ArrayList<>();
		// Strip child i and adapter tab i are treated as the same page. A tab view with no visible
		// text would make get(0) throw IndexOutOfBoundsException.
		for (int i = 0; i < tabStrip(activity).getChildCount(); i++) {
			if (!(adapter(activity).getTab(i) instanceof MatchChannelTab)) {
				titles.add(AppDriver.texts(tabStrip(activity).getChildAt(i)).get(0));
			}
		}
		return titles;
	}

	private static ViewGroup tab(Activity activity, String title) {
		for (int i = 0; i < tabStrip(activity).getChildCount(); i++) {
			// Matches on a tab's first visible text only. When nothing matches, the error lists
			// the feed tabs that were there.
			if (AppDriver.texts(tabStrip(activity).getChildAt(i)).get(0).equals(title)) {
				return (ViewGroup) tabStrip(activity).getChildAt(i);
			}
		}
		throw new AssertionError("no tab " + title + " in " + feedTabs(activity));
	}

	/** The texts of the page the pager shows. */
	static List<String> page(Activity activity) {
		// The current page's fragment has no view until it is created. That case reads as an empty
		// list, so waits keep polling.
		View view = adapter(activity).getItem(pager(activity).getCurrentItem()).getView();
		return view == null ? new ArrayList<>() : AppDriver.texts(view);
	}

	private static boolean startsWith(List<String> texts, String prefix) {
		// Matches on a prefix because the round-up texts go on after their opening words.
		return texts.stream().anyMatch(text -> text.startsWith(prefix));
	}

	private static int bitmapWidth(Drawable drawable) {
		// A TransitionDrawable is read as fading from layer 0 to layer 1, so layer 1 is the image.
		// Anything that is not a bitmap counts as width 0.
		Drawable image = drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable;
		return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getWidth() : 0;
	}

	private static List<String> titles(Menu menu) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	private static MenuItem item(Menu menu, String title) {
		// indexOf gives -1 for a title that is absent, and getItem(-1) then throws instead of
		// returning null.
		return menu.getItem(titles(menu).indexOf(title));
	}
}
