package com.norvarix.android.ads;

import android.view.View;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;

import java.util.Map;

/**
 * Forwards banner events to a BannerAdListener. It passes the frame that AdProvider wraps the
 * banner in rather than the IMBanner, because AdProvider.displayAd and the other AdProvider
 * methods expect that frame.
 */
public final class InMobiBannerAdListener implements IMBannerListener {
    private final BannerAdListener bannerAdListener;

    public InMobiBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    @Override
    public void onBannerRequestFailed(IMBanner imBanner, IMErrorCode imErrorCode) {
        bannerAdListener.onAdRequestFailed((View) imBanner.getParent());
    }

    @Override
    public void onBannerRequestSucceeded(IMBanner imBanner) {
        bannerAdListener.onAdRequestCompleted((View) imBanner.getParent());
    }

    @Override
    public void onBannerInteraction(IMBanner imBanner, Map<String, String> map) {
        /* Intentionally unimplemented. */
    }

    @Override
    public void onShowBannerScreen(IMBanner imBanner) {
        /* Intentionally unimplemented. */
    }

    @Override
    public void onDismissBannerScreen(IMBanner imBanner) {
        bannerAdListener.onAdClosed((View) imBanner.getParent());
    }

    @Override
    public void onLeaveApplication(IMBanner imBanner) {
        /* Intentionally unimplemented. */
    }
}
