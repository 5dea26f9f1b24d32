package com.norvarix.android.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * A decorated version of {@link VideoView} that includes a state listener
 */
public class StateAwareVideoView extends VideoView {

    /**
     * An interface for receiving updates from a {@link StateAwareVideoView} when playback starts
     */
    public interface OnPlaybackStartedListener {
        /**
         * Fired when video playback is started
         */
        void onPlaybackStarted();
    }

    /**
     * The current media player this video is playing on
     */
    private MediaPlayer mediaPlayer;

    /**
     * The listener to notify when playback starts
     */
    private OnPlaybackStartedListener onPlaybackStartedListener;

    /**
     * The internal on prepared listener used to wire up the on prepared events
     */
    private final InternalOnPreparedListener internalOnPreparedListener;


    /**
     * Initializes a new instance of the StateAwareVideoView class.
     *
     * @param context the context
     */
    public StateAwareVideoView(Context context) {
        super(context);
        internalOnPreparedListener = new InternalOnPreparedListener();
        // Registered on the superclass directly, because the override below only stores the
        // caller's listener.
        super.setOnPreparedListener(internalOnPreparedListener);
    }


    /**
     * Sets the on playback started listener
     *
     * @param listener The listener
     */
    public void setOnPlaybackStartedListener(OnPlaybackStartedListener listener) {
        this.onPlaybackStartedListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        // The caller's listener is chained behind the internal one instead of replacing it, so the
        // media player is still captured.
        internalOnPreparedListener.setExternalOnPreparedListener(l);
    }


    @Override
    public void start() {
        super.start();

        if (onPlaybackStartedListener != null) {
            // Notifies only when the player is known from preparation and is actually playing
            // right after super.start(). A start before preparation sends no notification.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                onPlaybackStartedListener.onPlaybackStarted();
            }
        }
    }

    /**
     * Provides internal management of the prepared event, so custom extensions can be made
     */
    private class InternalOnPreparedListener implements MediaPlayer.OnPreparedListener {
        /**
         * The external on prepared listener
         */
        private MediaPlayer.OnPreparedListener externalOnPreparedListener;

        /**
         * Sets the external on prepared listener
         *
         * @param externalOnPreparedListener the external on prepared listener.
         */
        public void setExternalOnPreparedListener(MediaPlayer.OnPreparedListener externalOnPreparedListener) {
            this.externalOnPreparedListener = externalOnPreparedListener;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Stored before forwarding, so an external listener that calls start() already finds
            // the player set.
            mediaPlayer = mp;
            if (externalOnPreparedListener != null) {
                externalOnPreparedListener.onPrepared(mp);
            }
        }
    }
}
