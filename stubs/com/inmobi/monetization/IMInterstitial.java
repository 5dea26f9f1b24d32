/*
 * Plain stand-in for the InMobi 4.x interstitial, written from its callers (ads/AdProvider,
 * ads/InMobiInterstitial). No network call is made and nothing is drawn. loadInterstitial()
 * reports onInterstitialLoaded and the state becomes READY; show() on a READY interstitial
 * reports onShowInterstitialScreen, then onDismissInterstitialScreen, and the state goes back to
 * INIT. Every callback is posted on the main looper, never called synchronously.
 */
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {

    public enum State {
        INIT,
        LOADING,
        READY,
        ACTIVE
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMInterstitialListener listener;
    private State state = State.INIT;

    public IMInterstitial(Activity activity, String appId) {
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    public void loadInterstitial() {
        if (state == State.ACTIVE) {
            return;
        }
        state = State.LOADING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.LOADING) {
                    return;
                }
                state = State.READY;
                IMInterstitialListener current = listener;
                if (current != null) {
                    current.onInterstitialLoaded(IMInterstitial.this);
                }
            }
        });
    }

    public void show() {
        if (state != State.READY) {
            return;
        }
        state = State.ACTIVE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                IMInterstitialListener current = listener;
                if (current != null) {
                    current.onShowInterstitialScreen(IMInterstitial.this);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        state = State.INIT;
                        IMInterstitialListener current = listener;
                        if (current != null) {
                            current.onDismissInterstitialScreen(IMInterstitial.this);
                        }
                    }
                });
            }
        });
    }
}
