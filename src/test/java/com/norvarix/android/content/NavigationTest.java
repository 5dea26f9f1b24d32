package com.norvarix.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvarix.android.AppDriver;
import com.norvarix.android.R;
import com.norvarix.android.connectivity.ResourceRepresentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J14: up and back. */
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

	/** The Back key first steps back in the web page's history, then leaves the screen. */
	@Test
	public void backKeyStepsBackInTheWebPageThenLeaves() throws Exception {
		String first = AppDriver.server().url("/html/about.html"), second = AppDriver.server().url("/html/football-news.html");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION, new ResourceRepresentation("text/html", first));
		ContentActivity page = AppDriver.start(ContentActivity.class, intent);
		AppDriver.waitFor("the web page", () -> webView(page.getWindow().getDecorView()) != null);
		WebView webView = webView(page.getWindow().getDecorView());
		shadowOf(webView).pushEntryToHistory(first);
		shadowOf(webView).pushEntryToHistory(second);

		pressBack(page);
		assertEquals(first, webView.getUrl());
		assertFalse(page.isFinishing());
		pressBack(page);
		assertTrue(page.isFinishing());
	}

	private static void pressBack(ContentActivity activity) {
		View window = activity.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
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
