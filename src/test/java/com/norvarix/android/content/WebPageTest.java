/*
 * Opens HTML documents in a ContentActivity and plays the WebView's side by hand through
 * ShadowWebView. The tests push history entries, call the WebViewClient's onPageStarted,
 * onPageFinished and shouldOverrideUrlLoading, and read the count of reloads. open() starts a
 * text/html screen and waits for a WebView, and page() finds that view again each time it is
 * needed. The tests cover the loaded URL, JavaScript being enabled and the title after the page
 * finishes. They check that Back walks two history entries before the screen closes, and that a
 * link in a content pair starts a new text/html screen. They also check that a pull reloads only
 * once until a page start is reported.
 */
package com.norvarix.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.norvarix.android.AppDriver;
import com.norvarix.android.connectivity.ResourceRepresentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * J8: an HTML link shows in a WebView. The host's WebView loads nothing: a test reports the page
 * loads and the history entries a real WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	private static ContentActivity open(String path) throws Exception {
		ContentActivity activity = AppDriver.start(ContentActivity.class, AppDriver.intent("text/html", AppDriver.server().url(path)));
		AppDriver.waitFor("the web page", () -> AppDriver.find(activity.getWindow().getDecorView(), WebView.class) != null);
		return activity;
	}

	private static WebView page(ContentActivity activity) {
		return AppDriver.find(activity.getWindow().getDecorView(), WebView.class);
	}

	@Test
	public void htmlLinkShowsPageWithItsTitle() throws Exception {
		ContentActivity activity = open("/html/football-news.html");
		ShadowWebView page = shadowOf(page(activity));
		assertEquals(AppDriver.server().url("/html/football-news.html"), page.getLastLoadedUrl());
		assertTrue(page(activity).getSettings().getJavaScriptEnabled());
		// The screen's title text is expected only after onPageFinished is reported, so the test
		// reports it before waiting for the title.
		page.getWebViewClient().onPageFinished(page(activity), page.getLastLoadedUrl());
		AppDriver.waitFor("the page's title", () -> AppDriver.texts(activity).contains(page(activity).getTitle()));
	}

	@Test
	public void backStepsThroughPageHistoryThenLeaves() throws Exception {
		ContentActivity activity = open("/html/story-1.html");
		WebView page = page(activity);
		String first = AppDriver.server().url("/html/story-1.html"), second = AppDriver.server().url("/html/story-2.html");
		// Two entries pushed by hand make the history. The first Back returns to the first URL and
		// leaves the screen open; the second finds no earlier entry and finishes the screen.
		shadowOf(page).pushEntryToHistory(first);
		// A link followed in a page of its own screen stays in this WebView.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, second));
		shadowOf(page).pushEntryToHistory(second);
		activity.onBackPressed();
		assertEquals(first, page.getUrl());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linkInPairPageOpensNewScreen() throws Exception {
		ContentActivity activity = AppDriver.start(ContentActivity.class,
				AppDriver.intent("application/vnd.playup.content-pair+json", AppDriver.server().url("/pairs/2")));
		AppDriver.waitFor("the page above the feed", () -> AppDriver.find(activity.getWindow().getDecorView(), WebView.class) != null
				&& AppDriver.texts(activity).contains("Five-set thriller on court one"));
		WebView page = page(activity);
		String link = AppDriver.server().url("/html/story-2.html");
		// True means the WebView does not follow the link; the activity instead starts a new
		// screen, whose intent carries the link as a text/html ResourceRepresentation.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		Intent next = shadowOf(activity).getNextStartedActivity();
		ResourceRepresentation representation = next.getParcelableExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION);
		assertEquals("text/html", representation.getType());
		assertEquals(link, representation.getHref());
	}

	@Test
	public void pullReloadsOnceUntilThePageStarts() throws Exception {
		ContentActivity activity = open("/html/story-1.html");
		WebView page = page(activity);
		pull(page);
		assertEquals(1, shadowOf(page).getReloadInvocations());
		pull(page);
		// The count stays at 1 because no page start has been reported since the first reload.
		// After onPageStarted, the third pull reloads again and the count reaches 2.
		assertEquals(1, shadowOf(page).getReloadInvocations());
		shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
		pull(page);
		assertEquals(2, shadowOf(page).getReloadInvocations());
	}

	/**
	 * A drag at x = 100 from y = 10 down to y = 400, a 390-pixel pull over 200 ms, sent straight
	 * to the WebView as down, move and up events.
	 */
	private static void pull(WebView page) {
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 400, 0));
	}
}
