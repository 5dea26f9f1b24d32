package com.norvarix.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarix.android.AppDriver;
import com.norvarix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** J14: up (Back through a web page's history is WebPageTest's). */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * Up on a pushed screen goes back to the screen that pushed it, whether the root pushed it
	 * (search, to explore) or another screen did (explore, to a feature's channel): the screen
	 * closes and nothing new starts.
	 */
	@Test
	public void upOnAPushedScreenGoesBackToTheScreenThatPushedIt() throws Exception {
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		shadowOf(home).clickMenuItem(R.id.menu_item_search);
		ContentActivity explore = AppDriver.open(shadowOf(home).getNextStartedActivity(), "Cricket");
		tap(explore, find(explore.getWindow().getDecorView(), "Cricket"));
		ContentActivity cricket = AppDriver.open(shadowOf(explore).getNextStartedActivity(), "Cricket");

		for (ContentActivity pushed : new ContentActivity[] {cricket, explore}) {
			tap(pushed, pushed.findViewById(android.R.id.home));
			assertTrue(pushed.isFinishing());
			assertNull(shadowOf(pushed).getNextStartedActivity());
		}
	}

	/** A screen made again (turned) pushes the next one so that Up on it still goes back. */
	@Test
	public void upGoesBackAlsoToAScreenMadeAgain() throws Exception {
		StreamRows.open("application/vnd.playup.stream+json", "/streams/football", "Northbridge win the derby");
		ContentActivity stream = (ContentActivity) AppDriver.turn("+land");
		ContentActivity story = AppDriver.open(StreamRows.tap(stream, "Northbridge win the derby"), "Story");
		tap(story, story.findViewById(android.R.id.home));
		assertTrue(story.isFinishing());
		assertNull(shadowOf(story).getNextStartedActivity());
	}

	/**
	 * Leaving home while the Explore tab's page is loaded (as the Tennis tab's neighbour), and
	 * coming back with Back: home does not crash as its menu is rebuilt, and still shows its tabs.
	 */
	@Test
	public void homeWithTheExplorePageLoadedSurvivesLeavingAndComingBack() throws Exception {
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		((View) find(home.findViewById(R.id.channel_pager_sliding_tab_strip), "Tennis").getParent().getParent()).performClick();
		AppDriver.waitFor("the Explore page", () -> find(home.getWindow().getDecorView(), "Cricket") != null);
		shadowOf(home).clickMenuItem(R.id.menu_item_search);
		AppDriver.back(AppDriver.open(shadowOf(home).getNextStartedActivity(), "Cricket"));
		assertTrue(AppDriver.texts(home).containsAll(Arrays.asList("Football", "Tennis", "Explore")));
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the window where the view is and lets the click run. */
	private static void tap(ContentActivity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
