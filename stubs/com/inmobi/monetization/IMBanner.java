/*
 * Plain stand-in for the InMobi 4.x banner view, written from its caller (ads/AdProvider).
 * No network call is made: the banner is a TextView showing the word "Ad" on a visible
 * background, and loadBanner() reports success to its listener, posted on the main looper.
 */
package com.inmobi.monetization;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class IMBanner extends TextView {

    private long slotId;
    private IMBannerListener listener;

    public IMBanner(Activity activity, long slotId) {
        super(activity);
        this.slotId = slotId;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    /**
     * Reports onBannerRequestSucceeded to the listener set at the time the message runs,
     * never synchronously.
     */
    public void loadBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IMBannerListener current = listener;
                if (current != null) {
                    current.onBannerRequestSucceeded(IMBanner.this);
                }
            }
        });
    }
}
