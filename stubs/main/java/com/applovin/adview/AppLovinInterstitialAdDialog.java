// Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog: only the members this app calls;
// no network.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

/**
 * Preloads by itself, as the real SDK does: once when created and again after each ad hides, each
 * time reporting adReceived on the main thread. show uses up the ready ad and reports adDisplayed,
 * then adHidden. Clicks and video playback never happen here.
 */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener = null;
    private AppLovinAdLoadListener loadListener = null;
    private AppLovinAdClickListener clickListener = null;
    private AppLovinAdVideoPlaybackListener videoPlaybackListener = null;
    private AppLovinAd readyAd = null;
    private boolean showing = false;

    AppLovinInterstitialAdDialog() {
        preload();
    }

    private void preload() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                readyAd = new AppLovinAd() {
                };
                if (loadListener != null) {
                    loadListener.adReceived(readyAd);
                }
            }
        });
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        this.videoPlaybackListener = listener;
    }

    public boolean isAdReadyToDisplay() {
        return readyAd != null;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Does nothing unless an ad is ready.
     */
    public void show() {
        if (readyAd != null) {
            final AppLovinAd ad = readyAd;
            readyAd = null;
            showing = true;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (displayListener != null) {
                        displayListener.adDisplayed(ad);
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showing = false;
                    if (displayListener != null) {
                        displayListener.adHidden(ad);
                    }
                    preload();
                }
            });
        }
    }
}
