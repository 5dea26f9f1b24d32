package com.norvarix.android.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.inmobi.monetization.IMBanner;
import com.norvarix.android.AppDriver;
import com.norvarix.android.R;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.ContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationMenuTest {

	/**
	 * D1: at the root, a tap on the action bar's Home icon slides the content aside to show the
	 * start-up document's links beneath it; a tap on a link opens its target as a new screen, and
	 * the content slides back over the menu.
	 */
	@Test
	public void homeButtonOpensTheMenuAndALinkOpensItsTarget() throws Exception {
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		ListView menu = (ListView) home.findViewById(R.id.navigation_container).findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Norvarix", "Home", "Explore"), rows(menu));

		tap(home, home.findViewById(android.R.id.home));
		tap(home, menu.getChildAt(2));

		Intent explore = shadowOf(home).getNextStartedActivity();
		ResourceRepresentation target = explore.getParcelableExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION);
		assertEquals(AppDriver.server().url("/explore"), target.getHref());
		AppDriver.open(explore, "Cricket");
		View content = (View) home.findViewById(R.id.content_container).getParent();
		assertEquals(0, content.getScrollX());
	}

	/**
	 * With the menu closed, a tap or a sideways drag on a part of the content that takes no touches
	 * (the banner) stays with the content, which does not slide.
	 */
	@Test
	public void closedMenuKeepsTapsAndDragsTheContentDoesNotTake() throws Exception {
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Ad");
		View banner = AppDriver.find(home.getWindow().getDecorView(), IMBanner.class);
		tap(home, banner);
		assertNull(shadowOf(home).getNextStartedActivity());
		drag(home, banner, 300);
		assertEquals(0, ((View) home.findViewById(R.id.content_container).getParent()).getScrollX());
	}

	private static List<String> rows(ListView menu) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			rows.add(((TextView) menu.getChildAt(i).findViewById(R.id.navigationItemTextView)).getText().toString());
		}
		return rows;
	}

	private static void tap(ContentActivity activity, View view) {
		drag(activity, view, 0);
	}

	/**
	 * Puts a finger down on the window where the view is and lifts it dx pixels to the right, then
	 * lets the clock run while the window is drawn as the display would, so that clicks and slides
	 * run their course.
	 */
	private static void drag(ContentActivity activity, View view, int dx) {
		View window = activity.getWindow().getDecorView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}
}
