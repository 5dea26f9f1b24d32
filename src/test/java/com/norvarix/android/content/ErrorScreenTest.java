/*
 * Shows the error image in two ways and checks that a retry clears it. In the first, the server is
 * stopped before a stream screen opens; once the image appears, the server is restarted and the
 * image's parent is touched. The test then waits for the tennis stream's text and for the image to
 * be hidden. In the second, a reference document, which gives no screen, also shows the image.
 */
package com.norvarix.android.content;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norvarix.android.AppDriver;
import com.norvarix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/** A screen whose document fails shows the error image; a tap on it loads again. */
@RunWith(RobolectricTestRunner.class)
public class ErrorScreenTest {

	private static ContentActivity open(String type, String url) {
		return AppDriver.start(ContentActivity.class, AppDriver.intent(type, url));
	}

	private static View errorImage(ContentActivity activity) {
		View image = activity.findViewById(R.id.interstitialErrorImageView);
		// An image that is present but not visible counts as absent. The waits therefore poll
		// until it is shown, and the final assertion passes once it is hidden.
		return image != null && image.getVisibility() == View.VISIBLE ? image : null;
	}

	@Test
	public void failedLoadShowsErrorImageAndTapRetries() throws Exception {
		ContentServer server = AppDriver.server();
		// The URL is built while the server runs; the server is then stopped so that the screen's
		// first load fails.
		String url = server.url("/streams/tennis");
		AppDriver.stopServer();
		final ContentActivity activity;
		try {
			activity = open("application/vnd.playup.stream+json", url);
			AppDriver.waitFor("the error image", () -> errorImage(activity) != null);
		} finally {
			// Called in finally so the server is running again for the retry, even when the wait
			// for the error image fails.
			AppDriver.server();
		}
		View root = (View) errorImage(activity).getParent();
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (10, 10) is sent to the image's parent; that touch alone is
		// expected to start the reload.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppDriver.waitFor("the stream after the retry", () -> AppDriver.texts(activity).contains("Tennis round-up, edition 1")
				|| AppDriver.texts(activity).toString().contains("Tennis round-up"));
		assertEquals(null, errorImage(activity));
	}

	@Test
	public void documentWithNoScreenShowsErrorImage() throws Exception {
		ContentServer server = AppDriver.server();
		final ContentActivity activity = open("application/vnd.playup.reference+json", server.url("/references/football"));
		AppDriver.waitFor("the error image", () -> errorImage(activity) != null);
	}
}
