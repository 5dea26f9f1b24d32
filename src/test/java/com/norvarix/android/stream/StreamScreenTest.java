/*
 * Opens the all-feeds stream in a ContentActivity against the content server and drives it as a
 * user would. It scrolls with setSelection so tails load the next page, pulls down from the top to
 * refresh, stops the server so a page or a refresh fails, and pauses and resumes around a
 * five-minute refresh window. Results are read from the screen's texts, from the list's visible
 * children and, by reflection, from StreamFragment's private refresh fields. Every
 * AppDriver.stopServer is followed by AppDriver.server in a finally block, so the server is
 * running again for the next step.
 */
package com.norvarix.android.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvarix.android.AppDriver;
import com.norvarix.android.R;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.ContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ActivityReflector;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import server.ContentServer;

/**
 * A stream opened as the app opens one (a ContentActivity on the stream's URL), against the
 * content server: /streams/all serves three items a page and ends each page but the last with a
 * tail; its round-up story's title counts how often page 1 was served ("edition N").
 */
@RunWith(RobolectricTestRunner.class)
public class StreamScreenTest {

	/**
	 * Passed to AppDriver.open, and expected as row 1's title.
	 */
	private static final String FIRST_STORY = "Northbridge win the derby";

	@Test
	public void streamShowsStoriesInOrderWithImagesAndItsTailBringsPageTwo() throws Exception {
		ContentActivity activity = openAllFeeds();
		ListView list = streamFragment(activity).getListView();
		assertTrue("the stream's name is the title", AppDriver.texts(activity).contains("All feeds"));
		// Read rather than assumed, because it depends on how often page 1 has already been
		// served.
		int edition = edition(activity);
		// Row 1's texts in layout order: title, summary, league, sport, the age "5\nhrs" and the
		// source.
		assertEquals(Arrays.asList(FIRST_STORY, "A late header settles a tense afternoon at the Bridge.",
				"Premier Division", "Football", "5\nhrs", "Norvarix Wire"), rowTexts(list, 1));
		// Shapes are compared in reduced form, e.g. 320x180 gives 16x9, so sampling down to the
		// view does not change the result.
		AppDriver.waitFor("the story's 16:9 image and its square overlay", () -> bitmapShape(list, 1, R.id.stream_block_image_image_view).equals("16x9")
				&& bitmapShape(list, 1, R.id.stream_block_image_overlay_view).equals("1x1"));

		// Three page-one items plus their tail.
		assertEquals("page two waits until its tail shows", 4, list.getAdapter().getCount());
		List<String> titles = new ArrayList<>();
		// getCount is read again on each pass, so the loop goes on as tails turn into pages: 4
		// rows become 7 once both tails have loaded.
		for (int position = 0; position < list.getAdapter().getCount(); position++) {
			final int shown = position;
			list.setSelection(position);
			// A tail row shows no text until its page replaces it.
			AppDriver.waitFor("row " + position + " (a tail is replaced by its page)", () -> !rowTexts(list, shown).isEmpty());
			titles.add(rowTexts(list, position).get(0));
		}
		assertEquals(Arrays.asList("All feeds round-up, edition " + edition, FIRST_STORY, "Featured",
				"Eastport sign a new keeper", "Watch: derby highlights", "Five-set thriller on court one",
				"Openers put on a century stand"), titles);
	}

	@Test
	public void pullAtTheTopRefreshesTheStreamEachTime() throws Exception {
		ContentActivity activity = openAllFeeds();
		ListView list = streamFragment(activity).getListView();
		int edition = edition(activity);

		// Each pull serves page 1 again, so the edition rises by exactly one each time.
		pull(list);
		AppDriver.waitFor("edition " + (edition + 1), () -> edition(activity) == edition + 1);
		pull(list);
		AppDriver.waitFor("edition " + (edition + 2), () -> edition(activity) == edition + 2);
	}

	@Test
	public void failedPageShowsTheErrorRowAndATapRetriesIt() throws Exception {
		ContentActivity activity = openAllFeeds();
		ListView list = streamFragment(activity).getListView();
		// Stopped after page 1 has loaded, so only page two's request fails.
		AppDriver.stopServer();
		try {
			// Brings the tail at position 3 on screen, which starts page two loading.
			list.setSelection(3);
			// In the tail, child 0 is the error image and child 1 the spinner.
			AppDriver.waitFor("the tail's error image", () -> tail(list) != null && tail(list).getChildAt(0).getVisibility() == View.VISIBLE);
			assertEquals("the spinner is hidden", View.INVISIBLE, tail(list).getChildAt(1).getVisibility());
		} finally {
			// Restarted even when the wait fails, so later steps and tests have a server.
			AppDriver.server();
		}
		// The same GapView is kept, so its spinner can be checked right after the tap.
		GapView tail = tail(list);
		list.performItemClick(tail, 3, list.getItemIdAtPosition(3));
		assertEquals("the spinner shows again", View.VISIBLE, tail.getChildAt(1).getVisibility());
		AppDriver.waitFor("page two in the tail's place", () -> rowTexts(list, 3).contains("Eastport sign a new keeper"));
	}

	@Test
	public void resumeRefreshesOnceFiveMinutesHavePassedAndRetriesAFailedRefresh() throws Exception {
		ContentActivity activity = openAllFeeds();
		StreamFragment stream = streamFragment(activity);
		int served = AppDriver.server().servedCount("all");
		pauseAndResume(activity);
		assertEquals("no refresh before five minutes", served, AppDriver.server().servedCount("all"));

		// Moves the refresh date back rather than the clock.
		fiveMinutesPass(stream);
		// The round-up's summary before this refresh, compared later to see a new serve.
		String servedAt = servedAt(activity);
		AppDriver.stopServer();
		try {
			pauseAndResume(activity);
			// A null refreshFuture means the attempt has ended, here with a failure.
			AppDriver.waitFor("the refresh to fail", () -> field(stream, "refreshFuture") == null);
		} finally {
			AppDriver.server();
		}
		// A restarted server; the assertion of 1 below counts only serves made by this one.
		ContentServer server = AppDriver.server();
		pauseAndResume(activity);
		// The failed refresh left a refresh due, so this resume refreshes at once.
		AppDriver.waitFor("the refresh that retries the failed one", () -> !servedAt.equals(servedAt(activity)));
		assertEquals(1, server.servedCount("all"));
		// A resume straight after a successful refresh fetches nothing, so the count stays 1.
		pauseAndResume(activity);
		AppDriver.waitFor("the resume", () -> field(stream, "refreshFuture") == null);
		assertEquals("the next refresh is five minutes on", 1, server.servedCount("all"));
	}

	// ---------------------------------------------------------------------------------------------

	private static ContentActivity openAllFeeds() throws Exception {
		ContentServer server = AppDriver.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION,
				new ResourceRepresentation("application/vnd.playup.stream+json", server.url("/streams/all")));
		return AppDriver.open(intent, FIRST_STORY);
	}

	private static StreamFragment streamFragment(ContentActivity activity) {
		// The StreamFragment may sit inside another fragment, so the search also covers child
		// fragments.
		return find(activity.getSupportFragmentManager().getFragments());
	}

	/**
	 * Depth-first: the first StreamFragment found wins, and null comes back when there is none.
	 */
	private static StreamFragment find(List<Fragment> fragments) {
		for (Fragment fragment : fragments) {
			StreamFragment found = fragment instanceof StreamFragment ? (StreamFragment) fragment
					: find(fragment.getChildFragmentManager().getFragments());
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The N of the round-up's title "All feeds round-up, edition N" on screen (0 when not shown). */
	private static int edition(ContentActivity activity) {
		for (String text : AppDriver.texts(activity)) {
			if (text.startsWith("All feeds round-up, edition ")) {
				// Parses the last word, e.g. 7 from "All feeds round-up, edition 7".
				return Integer.parseInt(text.substring(text.lastIndexOf(' ') + 1));
			}
		}
		return 0;
	}

	/** The round-up's summary, "Served at TIME." */
	private static String servedAt(ContentActivity activity) {
		for (String text : AppDriver.texts(activity)) {
			if (text.startsWith("Served at ")) {
				return text;
			}
		}
		// Empty when no summary shows, so any summary seen later differs from it.
		return "";
	}

	/** The texts of the row at the list position, in layout order (none when it is off screen). */
	private static List<String> rowTexts(ListView list, int position) {
		List<String> texts = new ArrayList<>();
		// Adapter position to child index, e.g. position 5 with first visible 3 gives child 2.
		int child = position - list.getFirstVisiblePosition();
		if (child >= 0 && child < list.getChildCount()) {
			collect(list.getChildAt(child), texts);
		}
		return texts;
	}

	/**
	 * Depth-first, so texts come out in layout order; leaves that are not TextViews add nothing.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * The bitmap the image view in the row shows, faded in when loaded or at once from the cache,
	 * as "WIDTHxHEIGHT" reduced by their common divisor (the loader samples it down to the view).
	 */
	private static String bitmapShape(ListView list, int position, int id) {
		// The row must be on screen, or getChildAt returns null and the cast view lookup throws.
		Drawable drawable = ((ImageView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getDrawable();
		if (drawable instanceof TransitionDrawable) {
			// Layer 1 holds the loaded bitmap; layer 0 is what was shown before it.
			drawable = ((TransitionDrawable) drawable).getDrawable(1);
		}
		if (!(drawable instanceof BitmapDrawable)) {
			return "none";
		}
		int width = ((BitmapDrawable) drawable).getBitmap().getWidth(), height = ((BitmapDrawable) drawable).getBitmap().getHeight();
		// E.g. 640x360 has divisor 40, giving "16x9".
		int divisor = BigInteger.valueOf(width).gcd(BigInteger.valueOf(height)).intValue();
		return width / divisor + "x" + height / divisor;
	}

	private static GapView tail(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// The first visible GapView; null when the tail is off screen.
			if (list.getChildAt(i) instanceof GapView) {
				return (GapView) list.getChildAt(i);
			}
		}
		return null;
	}

	/** A finger put down near the top of the list and drawn down half its height. */
	private static void pull(ListView list) {
		long down = SystemClock.uptimeMillis();
		// A touch 20 px below the list's top, centred across it.
		float x = list.getWidth() / 2f, y = 20;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 16 ms apart, each height/20 lower, so the last one is height/2 below the
		// start.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, y + i * list.getHeight() / 20f, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y + list.getHeight() / 2f, 0));
	}

	/** The user leaves the screen and comes back to it: the system pauses and resumes the activity. */
	private static void pauseAndResume(ContentActivity activity) {
		// Runs the pause and resume directly through Robolectric's reflector on the live activity.
		reflector(ActivityReflector.class, activity).performPause();
		reflector(ActivityReflector.class, activity).performResume(false, "back to the stream");
		AppDriver.waitFor("the resume", () -> true);
	}

	/** The fragment reads the wall clock; five minutes pass for it when its next refresh date moves five minutes back. */
	private static void fiveMinutesPass(StreamFragment stream) throws Exception {
		Field next = StreamFragment.class.getDeclaredField("nextAutomaticRefreshDate");
		next.setAccessible(true);
		// E.g. a date four minutes ahead becomes one minute past, so the next resume finds the
		// refresh due.
		next.set(stream, new Date(((Date) next.get(stream)).getTime() - 5 * 60 * 1000));
	}

	private static Object field(StreamFragment stream, String name) {
		// Private fields are read by reflection, and a missing field is reported as an
		// AssertionError.
		try {
			Field field = StreamFragment.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(stream);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
