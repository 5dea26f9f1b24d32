/*
 * Wraps an InMobi IMInterstitial, created with the app id from resources, and attaches one inner
 * Listener to it. The Listener turns the SDK callbacks for failure, load, show and dismiss into
 * the matching InterstitialAdListener calls. Interaction and leave-application events are dropped,
 * and a null InterstitialAdListener is tolerated.
 */
package com.norvarix.android.ads;

import android.app.Activity;

import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.norvarix.android.R;

import java.util.Map;

public final class InMobiInterstitial {
    private final IMInterstitial ad;
    private final Listener listener;

    /**
     * Package-private; in this code it is built by AdProvider.createFullscreenInterstitial. The
     * listener is set before any load starts, so no callback is missed.
     */
    InMobiInterstitial(Activity activity, InterstitialAdListener interstitialAdListener) {
        ad = new IMInterstitial(activity, activity.getString(R.string.inmobi_app_id));
        listener = new Listener(interstitialAdListener);
        ad.setIMInterstitialListener(listener);
    }

    public IMInterstitial getAd() {
        return ad;
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Each forwarded event passes InMobiInterstitial.this rather than the SDK object.
     * AdProvider.displayInterstitial acts only on InMobiInterstitial instances, so passing
     * imInterstitial would make it do nothing.
     */
    private final class Listener implements IMInterstitialListener {
        private InterstitialAdListener interstitialAdListener;

        public Listener(InterstitialAdListener interstitialAdListener) {
            this.interstitialAdListener = interstitialAdListener;
        }

        @Override
        public void onInterstitialFailed(IMInterstitial imInterstitial, IMErrorCode imErrorCode) {
            if (interstitialAdListener != null) {
                interstitialAdListener.onAdRequestFailed(InMobiInterstitial.this);
            }
        }

        @Override
        public void onInterstitialLoaded(IMInterstitial imInterstitial) {
            if (interstitialAdListener != null) {
                interstitialAdListener.onAdRequestCompleted(InMobiInterstitial.this);
            }
        }

        /**
         * Not forwarded; InterstitialAdListener has no matching callback.
         */
        @Override
        public void onInterstitialInteraction(IMInterstitial imInterstitial, Map<String, String> map) {
            /* Intentionally unimplemented. */
        }

        @Override
        public void onShowInterstitialScreen(IMInterstitial imInterstitial) {
            if (interstitialAdListener != null) {
                interstitialAdListener.onDisplayAd(InMobiInterstitial.this);
            }
        }

        @Override
        public void onDismissInterstitialScreen(IMInterstitial imInterstitial) {
            if (interstitialAdListener != null) {
                interstitialAdListener.onAdClosed(InMobiInterstitial.this);
            }
        }

        @Override
        public void onLeaveApplication(IMInterstitial imInterstitial) {
            /* Intentionally unimplemented. */
        }
    }
}
