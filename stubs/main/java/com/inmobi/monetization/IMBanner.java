// Stand-in for the InMobi SDK's IMBanner: only the members this app calls; no network.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * An empty view. Each loadBanner reports onBannerRequestSucceeded on the main thread.
 */
public class IMBanner extends FrameLayout {
    private IMBannerListener listener = null;

    public IMBanner(Activity activity, String propertyId, int slotSize) {
        super(activity);
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void loadBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerRequestSucceeded(IMBanner.this);
                }
            }
        });
    }
}
