/*
 * Opens a stream, taps its "Cricket" row and runs the screen that tap starts through an
 * ActivityController, so the same activity can later be given a configuration change. In portrait
 * it waits until both the video view and the feed text are present. It then checks that the
 * primary layout is 16:9 and that the secondary layout begins where the primary ends. After
 * switching to landscape, it checks that the primary fills its parent and that the secondary
 * layout and feed text are gone.
 */
package com.norvarix.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.norvarix.android.AppDriver;
import com.norvarix.android.R;
import com.norvarix.android.view.StateAwareVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J10: a feature story opens a content pair, its video (fetched) at 16:9 above its feed (inline);
 * turned to landscape, the video alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPairTest {

	/**
	 * Searches the whole decor view, so a null result only means the video view is not yet in the
	 * hierarchy.
	 */
	private static boolean showsVideo(ContentActivity activity) {
		return AppDriver.find(activity.getWindow().getDecorView(), StateAwareVideoView.class) != null;
	}

	@Test
	public void featureStoryOpensPairVideoAboveFeedThenAloneInLandscape() throws Exception {
		ContentActivity stream = StreamRows.open("application/vnd.playup.stream+json", "/streams/all", "Northbridge win the derby");
		Intent next = StreamRows.tap(stream, "Cricket");
		ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class, next).setup();
		ContentActivity pair = controller.get();
		AppDriver.waitFor("the video above the feed", () -> showsVideo(pair) && AppDriver.texts(pair).contains("Five-set thriller on court one"));
		View primary = pair.findViewById(R.id.content_pair_primary_layout), secondary = pair.findViewById(R.id.content_pair_secondary_layout);
		// The delta of 1 absorbs integer rounding: a width of 1080 gives 1080 * 9 / 16 = 607, and
		// a height of 607 or 608 still passes.
		assertEquals(primary.getWidth() * 9 / 16, primary.getHeight(), 1);
		assertEquals(primary.getBottom(), secondary.getTop());
		assertTrue(secondary.getHeight() > 0);

		// "+land" adds landscape to the current qualifiers rather than replacing them.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// The activity is fetched again from the controller because the configuration change may
		// recreate it, which would leave the earlier reference stale.
		ContentActivity turned = controller.get();
		AppDriver.waitFor("the video", () -> showsVideo(turned));
		primary = turned.findViewById(R.id.content_pair_primary_layout);
		assertNull(turned.findViewById(R.id.content_pair_secondary_layout));
		assertEquals(((View) primary.getParent()).getHeight(), primary.getHeight());
		assertFalse(AppDriver.texts(turned).contains("Five-set thriller on court one"));
	}
}
