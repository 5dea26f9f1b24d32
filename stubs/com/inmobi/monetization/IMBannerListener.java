/*
 * Plain stand-in for the InMobi 4.x banner listener, written from its caller
 * (ads/InMobiBannerAdListener via AdProvider). The InMobi service is not rebuilt.
 */
package com.inmobi.monetization;

import java.util.Map;

public interface IMBannerListener {

    void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode);

    void onBannerRequestSucceeded(IMBanner banner);

    void onBannerInteraction(IMBanner banner, Map<String, String> params);

    void onShowBannerScreen(IMBanner banner);

    void onDismissBannerScreen(IMBanner banner);

    void onLeaveApplication(IMBanner banner);
}
