/*
 * Interstitial event callbacks. Each argument is the InMobiInterstitial that
 * AdProvider.createFullscreenInterstitial returned.
 */
package com.norvarix.android.ads;

public interface InterstitialAdListener {
    public void onAdRequestCompleted(Object interstitialAd);

    public void onDisplayAd(Object interstitialAd);

    public void onVideoCompleted(Object interstitialAd);

    public void onAdRequestFailed(Object interstitialAd);

    public void onAdClosed(Object interstitialAd);
}
