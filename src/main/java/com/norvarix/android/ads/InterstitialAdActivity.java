/*
 * Shows a full-screen interstitial in two passes. The first instance, without
 * EXTRA_SHOULD_DISPLAY, starts loading an ad and at once starts the activity given in
 * EXTRA_NEXT_ACTIVITY. That activity gets, as its parent intent, an intent that recreates this
 * activity with EXTRA_SHOULD_DISPLAY true. Back on this screen, onRestart shows the ad only if it
 * has loaded and is READY. A returning instance shows it as soon as loading completes. It finishes
 * on close or failure. Showing an ad resets the interstitial counter and suspends interstitials
 * for two minutes.
 */
package com.norvarix.android.ads;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.FrameLayout;

import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.NavigationActivity;
import com.norvarix.android.content.queueing.PlayupActivity;

import java.lang.ref.WeakReference;

/**
 * Activity handling the transient state running while displaying interstitial advertisement.
 */
public class InterstitialAdActivity extends PlayupActivity {
    public static final String EXTRA_NEXT_ACTIVITY = "com.norvarix.android.ads.InterstitialAdActivity.nextactivity";
    public static final String EXTRA_SHOULD_DISPLAY = "com.norvarix.android.ads.InterstitialAdActivity.shoulddisplay";
    private Object interstitialAd;
    private boolean loaded;

    /**
     * Held by the SDK object, so it keeps only a weak reference; after the activity is collected
     * every callback does nothing.
     */
    private static class InterstitialAdListener implements com.norvarix.android.ads.InterstitialAdListener {
        private final WeakReference<InterstitialAdActivity> interstitialAdActivityWeakReference;

        public InterstitialAdListener(InterstitialAdActivity interstitialAdActivity) {
            this.interstitialAdActivityWeakReference = new WeakReference<InterstitialAdActivity>(interstitialAdActivity);
        }

        @Override
        public void onAdRequestFailed(Object view) {
            // On the first pass a failure is ignored; loaded stays false, so onRestart later
            // finishes instead.
            InterstitialAdActivity interstitialAdActivity = interstitialAdActivityWeakReference.get();
            // A returning instance has no ad to show, so it ends this black placeholder screen.
            if (interstitialAdActivity != null && interstitialAdActivity.shouldDisplay()) {
                interstitialAdActivity.finish();
            }
        }

        @Override
        public void onAdRequestCompleted(Object view) {
            // The flag is set on either pass, so a first-pass ad loaded in the background can be
            // shown by onRestart on return.
            InterstitialAdActivity interstitialAdActivity = interstitialAdActivityWeakReference.get();
            if (interstitialAdActivity != null) {
                interstitialAdActivity.setLoaded();
                if (interstitialAdActivity.shouldDisplay()) {
                    AdProvider.displayInterstitial(view);
                }
            }
        }

        @Override
        public void onDisplayAd(Object view) {
            InterstitialAdActivity interstitialAdActivity = interstitialAdActivityWeakReference.get();
            // Starts the suspension period stored in AbstractAdProvider, ending two minutes from
            // now.
            if (interstitialAdActivity != null) {
                AdProvider.resetInterstitialCounter();
                AdProvider.suspendInterstitialAdvertising();
            }
        }

        @Override
        public void onVideoCompleted(Object view) {
            /* Intentionally unimplemented */
        }

        @Override
        public void onAdClosed(Object view) {
            // Dismissing the ad leaves this black placeholder screen.
            InterstitialAdActivity interstitialAdActivity = interstitialAdActivityWeakReference.get();
            if (interstitialAdActivity != null) {
                interstitialAdActivity.finish();
            }
        }
    }

    private boolean shouldDisplay;

    /**
     * Requires EXTRA_NEXT_ACTIVITY; without it subsequentActivityIntent is null and the call
     * fails. The class loader lets parcelled ResourceRepresentation extras be read. The original
     * parent intent is copied into the returning intent so the returning instance keeps it.
     */
    private void pushNextActivity() {
        Intent intent = getIntent();
        intent.setExtrasClassLoader(ResourceRepresentation.class.getClassLoader());
        Intent returningIntent = new Intent(this, InterstitialAdActivity.class);
        returningIntent.putExtra(NavigationActivity.EXTRA_PARENT_ACTIVITY_INTENT,
                (Parcelable) intent.getParcelableExtra(NavigationActivity.EXTRA_PARENT_ACTIVITY_INTENT));
        returningIntent.putExtra(EXTRA_SHOULD_DISPLAY, true);
        Intent subsequentActivityIntent = intent.getParcelableExtra(EXTRA_NEXT_ACTIVITY);
        subsequentActivityIntent.setExtrasClassLoader(ResourceRepresentation.class.getClassLoader());
        subsequentActivityIntent.putExtra(NavigationActivity.EXTRA_PARENT_ACTIVITY_INTENT, returningIntent);
        startActivity(subsequentActivityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundResource(android.R.color.black);
        setContentView(frameLayout);

        // Missing extra means false, the first pass.
        shouldDisplay = getIntent().getBooleanExtra(EXTRA_SHOULD_DISPLAY, false);
        interstitialAd = AdProvider.createFullscreenInterstitial(this, new InterstitialAdListener(this));
        AdProvider.loadInterstitial(interstitialAd);
        // First pass: start loading, then move straight on to the next activity. This screen is
        // only seen again on return, also when it is recreated from saved state.
        if (!shouldDisplay && savedInstanceState == null) {
            pushNextActivity();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Short-circuits: if not loaded, no display is tried. If loaded but not READY,
        // displayInterstitial returns false. In both cases the screen finishes.
        if (!(loaded && AdProvider.displayInterstitial(interstitialAd))) {
            finish();
        }
    }

    void setLoaded() {
        loaded = true;
    }

    boolean shouldDisplay() {
        return shouldDisplay;
    }


}
