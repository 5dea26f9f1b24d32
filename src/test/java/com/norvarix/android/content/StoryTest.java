package com.norvarix.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.norvarix.android.AppDriver;
import com.norvarix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: a story row opens the story, which shows its link's page with the story banner. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

	@Test
	public void storyRowOpensStoryPageWithBanner() throws Exception {
		ContentActivity stream = StreamRows.open("application/vnd.playup.stream+json", "/streams/football", "Northbridge win the derby");
		Intent next = StreamRows.tap(stream, "Northbridge win the derby");
		// On a fresh install the first tap only counts towards an interstitial.
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		ContentActivity story = AppDriver.open(next, "Story");
		AppDriver.waitFor("the story's page", () -> AppDriver.find(story.getWindow().getDecorView(), WebView.class) != null);
		WebView page = AppDriver.find(story.getWindow().getDecorView(), WebView.class);
		assertEquals(AppDriver.server().url("/html/story-1.html"), shadowOf(page).getLastLoadedUrl());
		assertTrue(AppDriver.texts(story).contains("Ad"));
	}

	/** The story's view made again, as a pager does with a page that leaves and comes back: it keeps one page. */
	@Test
	public void storyViewMadeAgainKeepsOnePage() throws Exception {
		ContentActivity story = AppDriver.open(AppDriver.intent("application/vnd.playup.block-story+json", AppDriver.server().url("/stories/1")), "Story");
		Fragment content = story.getSupportFragmentManager().findFragmentById(R.id.content_container);
		Fragment storyFragment = content.getChildFragmentManager().getFragments().get(0);
		content.getChildFragmentManager().beginTransaction().detach(storyFragment).commitNow();
		content.getChildFragmentManager().beginTransaction().attach(storyFragment).commitNow();
		assertEquals(1, storyFragment.getChildFragmentManager().getFragments().size());
	}
}
