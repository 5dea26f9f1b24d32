package com.norvarix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.inmobi.monetization.IMInterstitialListener;
import com.norvarix.android.AppDriver;
import com.norvarix.android.content.ContentActivity;
import com.norvarix.android.content.NavigationActivity;
import com.norvarix.android.content.StreamRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * J7's interstitial: when a story tap shows one, and how showing it (back or up from the story)
 * resets the counter and pauses interstitials for two minutes. The ad is the InMobi stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

	private static final String STORY = "Northbridge win the derby";

	private static ContentActivity stream() throws Exception {
		return StreamRows.open("application/vnd.playup.stream+json", "/streams/all", STORY);
	}

	private static boolean interstitial(Intent intent) {
		return intent.getComponent().getClassName().equals(InterstitialAdActivity.class.getName());
	}

	/** What an earlier run leaves once the pause after its interstitial has run out. */
	private static void pauseRanOut() {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.norvarix.android.sharedprefs.ads", Context.MODE_PRIVATE).edit()
				.putLong("com.norvarix.android.sharedprefs.ads.suspensiondate.interstitial", System.currentTimeMillis() - 1000).commit();
	}

	/** The first pass of the placeholder: it starts the story and stays beneath it. */
	private static ActivityController<InterstitialAdActivity> firstPass(Intent intent, ContentActivity[] story) {
		ActivityController<InterstitialAdActivity> ad = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
		Intent next = shadowOf(ad.get()).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		ad.pause();
		story[0] = AppDriver.open(next, "Story");
		ad.stop();
		return ad;
	}

	@Test
	public void freshInstallShowsItOnSecondStoryTapUnlessBannersSuspended() throws Exception {
		ContentActivity stream = stream();
		// No stored pause reads as paused, so the counter decides; a feature story never counts.
		assertFalse(interstitial(StreamRows.tap(stream, STORY)));
		assertFalse(interstitial(StreamRows.tap(stream, "Cricket")));
		assertTrue(interstitial(StreamRows.tap(stream, STORY)));
		AdProvider.suspendAdvertising();
		assertFalse(interstitial(StreamRows.tap(stream, STORY)));
	}

	@Test
	public void showsOnFirstTapOnceThePauseHasRunOut() throws Exception {
		pauseRanOut();
		ContentActivity stream = stream();
		assertTrue(interstitial(StreamRows.tap(stream, STORY)));
	}

	@Test
	public void backFromStoryShowsItThenResetsCounterAndPausesTwoMinutes() throws Exception {
		ContentActivity stream = stream();
		StreamRows.tap(stream, STORY); // the counter at 1
		pauseRanOut();
		Intent intent = StreamRows.tap(stream, STORY);
		ContentActivity[] story = new ContentActivity[1];
		ActivityController<InterstitialAdActivity> ad = firstPass(intent, story);
		story[0].onBackPressed();
		assertTrue(story[0].isFinishing());
		long before = System.currentTimeMillis();
		ad.restart().start().resume();
		AppDriver.waitFor("the ad to show and close", () -> ad.get().isFinishing());
		long pausedUntil = AdProvider.getInterstitialAdvertisingSuspensionDate().getTime();
		assertTrue(pausedUntil >= before + 120000 && pausedUntil <= System.currentTimeMillis() + 120000);
		// Paused, with the counter back at 0: the second tap from now shows the next one.
		assertFalse(interstitial(StreamRows.tap(stream, STORY)));
		assertTrue(interstitial(StreamRows.tap(stream, STORY)));
	}

	/**
	 * Taps the story twice, the second time through the placeholder's first pass, and returns the
	 * intent Up from the story starts: the placeholder again, from the parent intent the story
	 * carries (the host's activity manager does not navigate up, so the tests start it).
	 */
	private static Intent upFromStory(ContentActivity stream) {
		StreamRows.tap(stream, STORY);
		ContentActivity[] story = new ContentActivity[1];
		firstPass(StreamRows.tap(stream, STORY), story);
		return story[0].getIntent().getParcelableExtra(NavigationActivity.EXTRA_PARENT_ACTIVITY_INTENT);
	}

	/** Back on the placeholder when the ad fails to load (no network): it closes, leaving no black screen. */
	@Test
	public void returningWhenTheAdFailsToLoadClosesThePlaceholder() throws Exception {
		InterstitialAdActivity shown = Robolectric.buildActivity(InterstitialAdActivity.class, upFromStory(stream())).create().get();
		InMobiInterstitial ad = ReflectionHelpers.getField(shown, "interstitialAd");
		((IMInterstitialListener) ad.getListener()).onInterstitialFailed(ad.getAd(), null);
		assertTrue(shown.isFinishing());
	}

	@Test
	public void upFromStoryShowsItAsSoonAsItLoads() throws Exception {
		ContentActivity stream = stream();
		Intent up = upFromStory(stream);
		assertTrue(interstitial(up));
		InterstitialAdActivity shown = AppDriver.start(InterstitialAdActivity.class, up);
		AppDriver.waitFor("the ad to show and close", () -> shown.isFinishing());
		assertEquals(null, shadowOf(shown).getNextStartedActivity());
		assertFalse(interstitial(StreamRows.tap(stream, STORY)));
	}
}
