// Stand-in for the Facebook Audience Network SDK's AdView banner: only the members this app
// calls; no network.
package com.facebook.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * An empty view. Each loadAd reports onAdLoaded on the main thread; destroy drops the listener.
 */
public class AdView extends FrameLayout implements Ad {
    private AdListener listener = null;

    public AdView(Activity activity, String placementId, AdSize adSize) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
