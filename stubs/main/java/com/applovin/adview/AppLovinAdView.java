// Stand-in for the AppLovin SDK's AppLovinAdView banner: only the members this app calls; no
// network.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/**
 * An empty view. Each loadNextAd reports adReceived on the main thread; destroy drops the
 * listener.
 */
public class AppLovinAdView extends FrameLayout {
    private AppLovinAdLoadListener loadListener = null;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Activity activity) {
        super(activity);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.loadListener = listener;
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.adReceived(new AppLovinAd() {
                    });
                }
            }
        });
    }

    public void destroy() {
        loadListener = null;
    }
}
