// Stand-in for the Facebook Audience Network SDK's InterstitialAd: only the members this app
// calls; no network.
package com.facebook.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A load becomes ready on the main thread and reports onAdLoaded. show uses up the ad and
 * reports onInterstitialDisplayed, then onInterstitialDismissed. destroy drops the listener and
 * any loaded ad.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener = null;
    private boolean loaded = false;

    public InterstitialAd(Activity activity, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Does nothing unless an ad is loaded.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInterstitialDisplayed(InterstitialAd.this);
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInterstitialDismissed(InterstitialAd.this);
                    }
                }
            });
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
