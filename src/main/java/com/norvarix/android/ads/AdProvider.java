package com.norvarix.android.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMInterstitial;
import com.norvarix.android.R;
import com.norvarix.android.utility.PixelUtils;

/**
 * Class implementing network specific advertisement logic for InMobi.
 */
public final class AdProvider extends AbstractAdProvider {
    /**
     * Wraps the banner in a full-width frame that carries elementId and the background, with the
     * banner centred at 320x50 dp. loadAd and displayAd expect the banner to be child 0 of this
     * frame.
     */
    @SuppressLint("NewApi")
	private static FrameLayout wrapAdBanner(Context context, int elementId, IMBanner adBanner, int adBackgroundResource) {
        FrameLayout frameLayout = new FrameLayout(context);

        frameLayout.setId(elementId);
        frameLayout.setBackgroundResource(adBackgroundResource);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, PixelUtils.dpToPixels(context, 50)));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(PixelUtils.dpToPixels(context, 320), PixelUtils.dpToPixels(context, 50));

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        frameLayout.addView(adBanner, layoutParams);

        return frameLayout;
    }

    /**
     * Without a listener the banner gets no tag, and displayAd checks for that.
     */
    private static IMBanner createAdView(Activity activity, long slotId, BannerAdListener bannerAdListener) {
        IMBanner adBanner = new IMBanner(activity, slotId);

        if (bannerAdListener != null) {
            InMobiBannerAdListener adListener = new InMobiBannerAdListener(bannerAdListener);
            adBanner.setIMBannerListener(adListener);
            // The listener is stored on the view so displayAd can reach the caller's
            // BannerAdListener from the view alone.
            adBanner.setTag(R.id.inmobi_listener, adListener);
        }

        return adBanner;
    }

    /**
     * Creates an advertising view displaying an advertisement on channel level - only if the app is configured to display
     * such advertisements.
     *
     * @param activity           the Activity needing the view.
     * @param bannerAdListener   the BannerAdListener responsible for handling events.
     * @return the advertising view or null, if advertisement for the view is not supposed to be displayed.
     */
    public static View createChannelAdView(Activity activity, BannerAdListener bannerAdListener) {
    	
        // When show_banner_ads is false no banner is built and callers receive null.
        boolean includeAds = activity.getResources().getBoolean(R.bool.show_banner_ads);

        if (includeAds) {
            // The resource must hold a decimal long, otherwise Long.parseLong throws
            // NumberFormatException.
            long slotId = Long.parseLong(activity.getResources().getString(R.string.inmobi_slot_id_channel));
            
            IMBanner adBanner = createAdView(activity, slotId, bannerAdListener);
            adBanner.setSlotId(slotId);
            adBanner.setBackgroundResource(R.color.channel_ad_background_color);
            return wrapAdBanner(activity, R.id.channel_ad_view, adBanner, R.color.channel_ad_background_color);
        } else {
            return null;
        }

    }

    /**
     * Creates an advertising view displaying an advertisement on story level - only if the app is configured to display such
     * advertisements.
     *
     * @param activity           the Activity needing the view.
     * @param bannerAdListener   the BannerAdListener responsible for handling events.
     * @return the advertising view or null, if advertisement for the view is not supposed to be displayed.
     */
    public static View createStoryAdView(Activity activity, BannerAdListener bannerAdListener) {
        boolean includeAds = activity.getResources().getBoolean(R.bool.show_banner_ads);

        if (includeAds) {
            // The story slot resource follows the same parsing rule as the channel slot.
            long slotId = Long.parseLong(activity.getResources().getString(R.string.inmobi_slot_id_story));
            
            IMBanner adBanner = createAdView(activity, slotId, bannerAdListener);
            adBanner.setSlotId(slotId);
            adBanner.setBackgroundResource(R.color.story_ad_background_color);
            return wrapAdBanner(activity, R.id.story_ad_view, adBanner, R.color.story_ad_background_color);
        } else {
            return null;
        }
    }

    /**
     * Asks the ad view to load an ad. The ad view needs to have been created using the createChannelAdView or createStoryAdView
     * methods.
     *
     * @param view   the view containing and representing the advertisement
     */
    public static void loadAd(View view) {

        // Does nothing while banners are suspended, or for views not built by createChannelAdView
        // or createStoryAdView.
        if (!isAdvertisingSuspended() && view instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) view;

            if (frameLayout.getChildCount() > 0 && frameLayout.getChildAt(0) instanceof IMBanner) {
                IMBanner adBanner = (IMBanner) frameLayout.getChildAt(0);
                adBanner.loadBanner();
            }
        }

    }

    /**
     * Performs actions requires for tracking the fact that a banner has been displayed. The ad view needs to have been created
     * using the createChannelAdView or createStoryAdView methods.
     *
     * @param view   the view containing and representing the advertisement
     */
    public static void displayAd(View view) {
        // Tracking is skipped under the same conditions as loadAd, so onDisplayAd is never
        // reported while banners are suspended.
        if (!isAdvertisingSuspended() && view instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) view;

            if (frameLayout.getChildCount() > 0 && frameLayout.getChildAt(0) instanceof IMBanner) {
                IMBanner adBanner = (IMBanner) frameLayout.getChildAt(0);
                InMobiBannerAdListener adListener = (InMobiBannerAdListener) adBanner.getTag(R.id.inmobi_listener);
                // Views created without a listener carry no tag
                if (adListener != null) {
                    BannerAdListener bannerAdListener = adListener.getBannerAdListener();
                    bannerAdListener.onDisplayAd(view);
                }
            }
        }
    }

    /**
     * Creates an interstitial advertisement layer for over-content displaying.
     *
     * @param activity                 the Activity needing the view.
     * @param interstitialAdListener   the InterstitialAdListener responsible for handling events.
     * @return the object representing the interstitial advertisement.
     */
    public static Object createFullscreenInterstitial(Activity activity, InterstitialAdListener interstitialAdListener) {
        // The returned Object only works with loadInterstitial and displayInterstitial, which
        // ignore anything else.
        return new InMobiInterstitial(activity, interstitialAdListener);
    }

    /**
     * Asks the interstitial ad view to load an ad.
     *
     * @param interstitialObject   the Object containing and representing the advertisement
     */
    public static void loadInterstitial(Object interstitialObject) {
        // Any other object, including null, is ignored without error.
        if (interstitialObject instanceof InMobiInterstitial) {
            InMobiInterstitial inMobiInterstitial = (InMobiInterstitial) interstitialObject;
            IMInterstitial adInterstitial = inMobiInterstitial.getAd();
            adInterstitial.loadInterstitial();
        }
    }

    /**
     * Asks the interstitial ad view to display if it is ready.
     *
     * @param interstitialObject   the Object containing and representing the advertisement
     *
     * @return true the interstitial advertisement was displayed, false if it wasn't.
     */
    public static boolean displayInterstitial(Object interstitialObject) {
        if (interstitialObject instanceof InMobiInterstitial) {
            InMobiInterstitial inMobiInterstitial = (InMobiInterstitial) interstitialObject;
            IMInterstitial adInterstitial = inMobiInterstitial.getAd();

            // Only a READY interstitial is shown. In any other state it returns false and the
            // caller decides what to do.
            if (adInterstitial.getState() == IMInterstitial.State.READY) {
                adInterstitial.show();
                return true;
            }
        }

        return false;
    }



}
