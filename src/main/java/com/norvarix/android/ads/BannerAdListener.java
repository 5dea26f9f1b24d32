package com.norvarix.android.ads;

import android.view.View;

/**
 * Listener for events occurring in relation to bannering advertisement.
 */
public interface BannerAdListener {
    /**
     * Run if an advertisement request has successfully been completed.
     *
     * @param view   the view sending the event.
     */
    public void onAdRequestCompleted(View view);

    /**
     * Run if advertisement has been displayed by the application.
     *
     * @param view   the view sending the event.
     */
    public void onDisplayAd(View view);

    /**
     * Run if advertisement video has been played entirely.
     *
     * @param view   the view sending the event.
     */
    public void onVideoCompleted(View view);

    /**
     * Run if an advertisement request has unsuccessfully been completed.
     *
     * @param view   the view sending the event.
     */
    public void onAdRequestFailed(View view);

    /**
     * Run if an advertisement has been closed.
     *
     * @param view   the view sending the event.
     */
    public void onAdClosed(View view);
}
