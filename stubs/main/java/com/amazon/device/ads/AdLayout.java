// Stand-in for the Amazon Mobile Ads SDK's AdLayout banner: only the members this app calls; no
// network.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * An empty view. A load is reported as loaded on the main thread; destroy drops the listener.
 */
public class AdLayout extends FrameLayout implements Ad {
    private AdListener listener = null;

    public AdLayout(Activity activity) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                }
            }
        });
    }

    public void showAd() {
        setVisibility(VISIBLE);
    }

    public void destroy() {
        listener = null;
    }
}
