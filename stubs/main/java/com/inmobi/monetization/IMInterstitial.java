// Stand-in for the InMobi SDK's IMInterstitial: only the members this app calls; no network.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A load moves INIT to LOADING, then READY on the main thread with onInterstitialLoaded. show
 * moves READY to ACTIVE and reports onShowInterstitialScreen, then onDismissInterstitialScreen,
 * which returns the state to INIT.
 */
public class IMInterstitial {

    public enum State {
        INIT, LOADING, READY, ACTIVE
    }

    private IMInterstitialListener listener = null;
    private State state = State.INIT;

    public IMInterstitial(Activity activity, String propertyId) {
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    public void loadInterstitial() {
        state = State.LOADING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                state = State.READY;
                if (listener != null) {
                    listener.onInterstitialLoaded(IMInterstitial.this);
                }
            }
        });
    }

    /**
     * Does nothing unless the state is READY.
     */
    public void show() {
        if (state == State.READY) {
            state = State.ACTIVE;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onShowInterstitialScreen(IMInterstitial.this);
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    state = State.INIT;
                    if (listener != null) {
                        listener.onDismissInterstitialScreen(IMInterstitial.this);
                    }
                }
            });
        }
    }
}
