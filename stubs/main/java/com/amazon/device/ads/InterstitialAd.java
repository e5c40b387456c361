// Stand-in for the Amazon Mobile Ads SDK's InterstitialAd: only the members this app calls; no
// network.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A load becomes ready on the main thread and reports onAdLoaded. Showing uses up the ad and
 * reports onAdDismissed afterwards (the SDK's listener has no display callback).
 */
public class InterstitialAd implements Ad {
    private AdListener listener = null;
    private boolean loading = false;
    private boolean ready = false;
    private boolean showing = false;

    public InterstitialAd(Activity activity) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isShowing() {
        return showing;
    }

    public void loadAd() {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            }
        });
    }

    /**
     * Does nothing unless an ad is ready; true when it shows one.
     */
    public boolean showAd() {
        if (ready) {
            ready = false;
            showing = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showing = false;
                    if (listener != null) {
                        listener.onAdDismissed(InterstitialAd.this);
                    }
                }
            });
        }
        return showing;
    }
}
