package com.norvarix.android;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.FragmentBuilder;
import com.norvarix.android.content.FragmentHandler;
import com.norvarix.android.domain.Video;
import com.norvarix.android.view.StateAwareVideoView;

import java.io.UnsupportedEncodingException;

/**
 * PlayUp video player fragment.
 */
public final class VideoFragment extends Fragment {

	/**
	 * Builds a {@link VideoFragment} instance for the specified video locatable.
	 */
	public static final class Builder implements FragmentBuilder.LocatableFragmentBuilder<Video> {

		@Override
		public void load(Video video, FragmentHandler handler) {
			// A video with no link is handled the same way as a link with no preferred
			// representation.
			ResourceRepresentation link = (video.getLink() != null) ? video.getLink().getPreferredRepresentation() : null;
			if (link == null) {
				handler.postFragmentLoadingError(new NullPointerException("Can not create video fragment for a video object whose link has no preferred representation"));
			}
			else if (!link.getType().startsWith("video/")) {
				handler.postFragmentLoadingError(new UnsupportedEncodingException("Can not create video fragment whose link's preferred representation is not of type video/*"));
			}
			else if (link.getHref() == null) {
				handler.postFragmentLoadingError(new NullPointerException("Can not create video fragment for a video object whose link's preferred representation has no href"));
			}
			else {
				VideoFragment videoFragment = new VideoFragment();
				videoFragment.setHref(link.getHref());
				videoFragment.setTitle(video.getTitle());
				videoFragment.setSubtitle(video.getSubtitle());
				handler.postFragmentLoaded(videoFragment);
			}
		}
	}

	/**
	 * Milliseconds subtracted from the playback position when saving a resume point; for example,
	 * pausing at 10,000 ms resumes at 9,250 ms.
	 */
	private static final int RESUME_PLAYBACK_REWIND = 750;
	
	private static final String BUNDLED_HREF = "href", BUNDLED_SUBTITLE = "subtitle", BUNDLED_TITLE = "title", BUNDLED_VIDEO_POSITION = "videoPosition";
	
	private String href;

	private String title;

	private String subtitle;
	
	private StateAwareVideoView videoView;
	
	/**
	 * Resume point in milliseconds. It is 0 for a new fragment, and any value of 1 or less means
	 * play from the start only after the play button is tapped.
	 */
	private int startPosition;
	
	public void setHref(String href) {
		this.href = href;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			this.href = savedInstanceState.getString(BUNDLED_HREF);
			this.title = savedInstanceState.getString(BUNDLED_TITLE);
			this.subtitle = savedInstanceState.getString(BUNDLED_SUBTITLE);
			// Falls back to 1, meaning start from the beginning without auto-play, when the saved
			// state holds no position.
			this.startPosition = savedInstanceState.getInt(BUNDLED_VIDEO_POSITION, 1);
		}

		// Lets the orientation follow the device, and hides the title bar in landscape (the
		// activity's content may already be set, so the bar is hidden rather than not requested).
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActivity().getActionBar().hide();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = inflater.getContext();
		final RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundResource(android.R.color.black);
		final ProgressBar progressSpinner = new ProgressBar(context);
		progressSpinner.setIndeterminate(true);
		final ImageView errorImageView = new ImageView(context);
		errorImageView.setBackgroundResource(android.R.color.black);
		errorImageView.setImageResource(R.drawable.load_error);
		errorImageView.setVisibility(View.GONE);
		errorImageView.setScaleType(ScaleType.CENTER);
		
		final ImageView playImageView = new ImageView(context);
		playImageView.setImageResource(R.drawable.play);
		playImageView.setVisibility(View.GONE);
		playImageView.setScaleType(ScaleType.CENTER);
		
		videoView = new StateAwareVideoView(context);
		videoView.setMediaController(new MediaController(context));
		videoView.setVideoURI(Uri.parse(href));
		videoView.seekTo(startPosition);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer player) {
				// The seek is repeated once the player is prepared. A position above 1 means
				// playback was under way, so it resumes at once; otherwise the play button waits
				// for a tap.
				videoView.seekTo(startPosition);
				if (startPosition > 1) {
					videoView.start();
					playImageView.setVisibility(View.GONE);	// for orientation change when playing
				}
				else {
					playImageView.setVisibility(View.VISIBLE);
				}
				errorImageView.setVisibility(View.GONE);
				progressSpinner.setVisibility(View.GONE);
			}
		});
		videoView.setOnPlaybackStartedListener(new StateAwareVideoView.OnPlaybackStartedListener() {
			
			@Override
			public void onPlaybackStarted() {
				progressSpinner.setVisibility(View.GONE);
				playImageView.setVisibility(View.GONE);
				errorImageView.setVisibility(View.GONE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				playImageView.setVisibility(View.GONE);
				progressSpinner.setVisibility(View.GONE);
				errorImageView.setVisibility(View.VISIBLE);
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own; the error image takes its place.
				return true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer player) {
				// Resets the resume point to the start, so a later pause or rotation does not
				// reopen the video at its end.
				startPosition = 1;
				videoView.seekTo(startPosition);
				playImageView.setVisibility(View.VISIBLE);
				progressSpinner.setVisibility(View.GONE);
				errorImageView.setVisibility(View.GONE);
			}
		});
		
		playImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				videoView.start();
			}
		});
		
		errorImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the error image reloads the same href from the last resume point and
				// shows the spinner until the prepared or error callback fires.
				videoView.setVideoURI(Uri.parse(href));
				videoView.seekTo(startPosition);
				playImageView.setVisibility(View.GONE);
				errorImageView.setVisibility(View.GONE);
				progressSpinner.setVisibility(View.VISIBLE);
			}
		});
		
		LayoutParams videoViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutParams progressSpinnerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressSpinnerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The play image fills the layout, so while it shows, a tap anywhere over the video starts
		// playback.
		LayoutParams playImageViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		playImageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LayoutParams errorImageviewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added in drawing order, with the video at the bottom and the spinner, play image and
		// error image above it.
		relativeLayout.addView(videoView, videoViewLayoutParams);
		relativeLayout.addView(progressSpinner, progressSpinnerLayoutParams);
		relativeLayout.addView(playImageView, playImageViewLayoutParams);
		relativeLayout.addView(errorImageView, errorImageviewLayoutParams);
		return relativeLayout;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		int position = videoView.getCurrentPosition();
		// Only a position past 1 is used, so pausing before playback has begun keeps the existing
		// resume point. For example, 500 ms of play gives max(500 - 750, 1) = 1, which means back
		// to the start with the play button showing.
		if (position > 1) {
			startPosition = Math.max(position - RESUME_PLAYBACK_REWIND, 1);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BUNDLED_HREF, href);
		outState.putString(BUNDLED_TITLE, title);
		outState.putString(BUNDLED_SUBTITLE, subtitle);
		// Reads the live position rather than startPosition and applies the same rewind as
		// onPause; if nothing has played yet, the current startPosition is saved so a restored
		// fragment keeps its resume point.
		int position = videoView.getCurrentPosition();
		if (position > 1) {
			outState.putInt(BUNDLED_VIDEO_POSITION, Math.max(position - RESUME_PLAYBACK_REWIND, 1));
		}
		else {
			outState.putInt(BUNDLED_VIDEO_POSITION, startPosition);
		}
	}
}
