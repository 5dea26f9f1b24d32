/*
 * Opens the video screen from a stream row or a video link, waits until the StateAwareVideoView is
 * in the window, and checks the spinner, play overlay and error image stacked after it in its
 * parent. The `video` helper does the waiting, `overlay` picks an overlay by its order, and
 * `prepare` stands in for the device's media player. `prepare` registers media information for the
 * view's URI with the shadow player, prepares a MediaPlayer whose isPlaying follows the view, and
 * hands it to the view's prepared listener. A test must call `prepare` after the player appears,
 * and again after each reload, before the play overlay can show.
 */
package com.norvarix.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.norvarix.android.AppDriver;
import com.norvarix.android.view.StateAwareVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * J9: a video link shows the player. The host's VideoView records calls but has no media player
 * of its own, so the tests hand it one prepared with the server clip's media information, which
 * plays while the view does, as a device's VideoView player would.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/**
	 * The wait only tells that the view exists, so the view is looked up again to return it.
	 */
	private static StateAwareVideoView video(ContentActivity activity) {
		AppDriver.waitFor("the video player", () -> AppDriver.find(activity.getWindow().getDecorView(), StateAwareVideoView.class) != null);
		return AppDriver.find(activity.getWindow().getDecorView(), StateAwareVideoView.class);
	}

	/** The spinner, play overlay and error image over the video, in the fragment's order. */
	private static View overlay(VideoView video, int index) {
		// Child 0 of the parent is taken as the video itself, so overlay 0 (the spinner) is child
		// 1, the play overlay child 2 and the error image child 3.
		return ((ViewGroup) video.getParent()).getChildAt(index + 1);
	}

	private static MediaPlayer prepare(final VideoView video) throws Exception {
		String url = shadowOf(video).getVideoURIString();
		// A 5000 ms clip that prepares with no delay, so prepare() below returns with the player
		// ready.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The player reports playing exactly when the view does, so code that asks the player sees
		// the view's state.
		MediaPlayer player = new MediaPlayer() {
			@Override
			public boolean isPlaying() {
				return video.isPlaying();
			}
		};
		// The data source is the same URL the media information was registered under just above.
		player.setDataSource(url);
		player.prepare();
		// This is the call that tells the view the clip is ready; it is what hides the spinner and
		// shows the play overlay.
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		return player;
	}

	@Test
	public void videoStoryRowShowsPlayerWithControls() throws Exception {
		ContentActivity stream = StreamRows.open("application/vnd.playup.stream+json", "/streams/football", "Northbridge win the derby");
		Intent next = StreamRows.tap(stream, "Watch: derby highlights");
		ContentActivity activity = AppDriver.start(ContentActivity.class, next);
		StateAwareVideoView video = video(activity);
		assertEquals(AppDriver.server().url("/media/clip.mp4"), shadowOf(video).getVideoURIString());
		// Before any player is prepared, the first overlay is the spinner and it is showing.
		assertTrue(overlay(video, 0) instanceof ProgressBar);
		assertEquals(View.VISIBLE, overlay(video, 0).getVisibility());
	}

	/** A video link turned to landscape shows the player made again, without the action bar. */
	@Test
	public void videoTurnedToLandscapeShowsWithoutTheActionBar() throws Exception {
		// The first screen must show its player before the turn, so that the turned screen is one
		// made again with a player.
		video(AppDriver.start(ContentActivity.class, AppDriver.intent("video/mp4", AppDriver.server().url("/media/clip.mp4"))));
		ContentActivity turned = (ContentActivity) AppDriver.turn("+land");
		video(turned);
		assertFalse(turned.getActionBar().isShowing());
	}

	@Test
	public void playOverlayStartsPlayback() throws Exception {
		ContentActivity activity = AppDriver.start(ContentActivity.class,
				AppDriver.intent("application/vnd.playup.video+json", AppDriver.server().url("/videos/1")));
		StateAwareVideoView video = video(activity);
		prepare(video);
		View play = overlay(video, 1);
		// After prepare the spinner is gone and the play overlay waits for a tap.
		assertEquals(View.GONE, overlay(video, 0).getVisibility());
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		assertTrue(video.isPlaying());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(View.GONE, play.getVisibility());
	}

	@Test
	public void playerErrorShowsErrorImageAndTapReloads() throws Exception {
		ContentActivity activity = AppDriver.start(ContentActivity.class,
				AppDriver.intent("application/vnd.playup.video+json", AppDriver.server().url("/videos/1")));
		StateAwareVideoView video = video(activity);
		MediaPlayer player = prepare(video);
		// A player error replaces the play overlay with the error image.
		shadowOf(video).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ImageView error = (ImageView) overlay(video, 2);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, overlay(video, 1).getVisibility());
		// Tapping the error image reloads the same clip: the spinner returns until the new player
		// is prepared.
		error.performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, overlay(video, 0).getVisibility());
		assertEquals(AppDriver.server().url("/media/clip.mp4"), shadowOf(video).getVideoURIString());
		// The reload left the view unprepared, so it needs a freshly prepared player before the
		// play overlay comes back.
		prepare(video);
		assertEquals(View.VISIBLE, overlay(video, 1).getVisibility());
	}
}
