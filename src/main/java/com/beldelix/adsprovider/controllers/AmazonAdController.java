/*
 * Wraps the Amazon ads SDK in a process-wide singleton that holds one interstitial and, once
 * loadBanner runs, one banner, with this object as the listener for both. onCreate must run first:
 * it reads the app key from ads.properties, registers it and builds the interstitial.
 * loadInterstitialToCache, showInterstitial and the SDK callbacks move a byte state through not
 * loaded, loading, loaded and showing, and pass outcomes to the AdProviderListener the caller
 * sets. Banner and interstitial share the same callbacks, so onAdLoaded and onAdFailedToLoad tell
 * them apart by the ad's type.
 */
package com.beldelix.adsprovider.controllers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.beldelix.adsprovider.utils.AssetsPropertyReader;
import com.beldelix.lol3dbook.R;

import java.io.IOException;
import java.util.Properties;

public class AmazonAdController implements AdListener {
    /**
     * Values held by currentAddStatus; the methods below read them together with the SDK's own
     * isReady, isLoading and isShowing flags.
     */
    public static final byte AD_NOT_LOADED_STATE = 0x0;
    public static final byte AD_LOADING_STATE = 0x1;
    public static final byte AD_LOADED_STATE = 0x2;
    public static final byte AD_SHOWING_STATE = 0x3;
    /**
     * Created on the first getInstance call, which checks and assigns it without locking.
     */
    private static AmazonAdController instance = null;
    private Activity activity = null;
    private InterstitialAd interstitialAd;
    private byte currentAddStatus = AD_NOT_LOADED_STATE;
    /**
     * Stays empty if ads.properties cannot be read; if the key is absent, Properties.getProperty
     * returns null and setAppKey receives that null.
     */
    private String appId = "";

    private AdLayout adView = null;
    private AdProviderListener adProviderListener = null;

    private AmazonAdController() {
    }

    public static AmazonAdController getInstance() {
        if (instance == null) {
            instance = new AmazonAdController();
        }
        return instance;
    }

    /**
     * Every interstitial method guards against a null interstitialAd, but loadBanner uses the
     * stored activity directly, so this must run before it.
     */
    public void onCreate(final Activity activity) {
        this.activity = activity;
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(activity);
        try {
            Properties properties = assetsPropertyReader.getProperties("ads.properties");
            appId = properties.getProperty("Amazon_appId");

        } catch (IOException e) {
            // The IOException is only printed, and registration still goes ahead with whatever
            // appId holds.
            e.printStackTrace();
        }
        AdRegistration.setAppKey(appId);
        interstitialAd = new InterstitialAd(activity);
        // This routes the interstitial's load, failure and dismiss events into the callbacks
        // below, which drive currentAddStatus.
        interstitialAd.setListener(this);

    }

    public boolean isReadyToShowAdd() {
        // Readiness comes from the SDK rather than from currentAddStatus.
        return (interstitialAd != null && interstitialAd.isReady());
    }

    public boolean isAdLoading() {
        // Both must hold: the local flag says a request was made and the SDK confirms it is still
        // in flight, so a stale flag alone gives false.
        return (currentAddStatus == AmazonAdController.AD_LOADING_STATE && (interstitialAd != null && interstitialAd.isLoading()));
    }

    public void loadInterstitialToCache() {
        // After showInterstitial sets the showing state, calls here do nothing until onAdDismissed
        // or a failure resets it.
        if (!isReadyToShowAdd() && !isAdLoading() && !isShowing()) {
            currentAddStatus = AmazonAdController.AD_LOADING_STATE;
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        }
    }

    private boolean isShowing() {
        // && binds tighter than ||, so this is true when the SDK reports showing or when the local
        // state is showing, even with a null interstitial.
        return (interstitialAd != null && interstitialAd.isShowing() || currentAddStatus == AD_SHOWING_STATE);
    }

    public void showInterstitial() {
        if (interstitialAd != null && !interstitialAd.isShowing()) {
            if (!interstitialAd.showAd()) {
                // Nothing shows, so the state is freed for the next load and the listener told.
                currentAddStatus = AD_NOT_LOADED_STATE;
                if (adProviderListener != null) {
                    adProviderListener.onInterstitialError();
                }
                return;
            }
            // A successful showAd is reported through interstitialLoaded.
            if (adProviderListener != null) {
                adProviderListener.interstitialLoaded();
            }
        }
        // Also reached when interstitialAd is null or already on screen, so in those cases too the
        // state becomes showing and further loads are held back.
        currentAddStatus = AD_SHOWING_STATE;
    }

    public void showBanner() {
        if (adView != null) {
            adView.showAd();
        }
    }

    public View loadBanner() {
        // Each call builds a new AdLayout and adds it to the layout with id fcbBanner, which must
        // be in the activity's current view. The previous adView is replaced, not destroyed, so
        // onDestroy releases only the latest one.
        adView = new AdLayout(activity);
        adView.setListener(this);
        LinearLayout bannerLayout = (LinearLayout)activity.findViewById(R.id.fcbBanner);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bannerLayout.addView(adView, params);
        AdTargetingOptions adOptions = new AdTargetingOptions();
        adView.loadAd(adOptions);
        return adView;
    }

    public AdProviderListener getAdProviderListener() {
        return adProviderListener;
    }

    public void setAdProviderListener(AdProviderListener adProviderListener) {
        this.adProviderListener = adProviderListener;
    }

    public void onDestroy(Activity activity) {
        if (adView != null) {
            try {
                // Any exception from destroy is swallowed, so activity teardown continues.
                adView.destroy();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        // Banner loads also arrive here: they are reported and leave the interstitial's state.
        if (ad instanceof AdLayout) {
            if (adProviderListener != null) {
                adProviderListener.bannerLoaded();
            }
        } else {
            currentAddStatus = AD_LOADED_STATE;
        }
        System.out.println("AmazonAdController: onAdLoaded!!!!!!! ");

    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError adError) {
        System.out.println("AmazonAdController: onAdFailedToLoad!!!!!!! " + adError.getMessage() + "  " + ad);
        // The state is reset on a banner failure as well, which also frees a pending interstitial
        // load.
        currentAddStatus = AmazonAdController.AD_NOT_LOADED_STATE;
        if (adProviderListener != null) {
            if (ad instanceof InterstitialAd) {
                adProviderListener.onInterstitialError();
            }
            if (ad instanceof AdLayout) {
                adProviderListener.onBannerError();
            }
        }
    }

    @Override
    public void onAdExpanded(Ad ad) {
        System.out.println("AmazonAdController: onAdExpanded!!!!!!!");
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        System.out.println("AmazonAdController: onAdCollapsed!!!!!!!");
    }

    @Override
    public void onAdDismissed(Ad ad) {
        System.out.println("AmazonAdController: onAdDismissed!!!!!!!");
        if (adProviderListener != null) {
            adProviderListener.onInterstitialDismissed();
        }
        // Resetting here lets loadInterstitialToCache request the next interstitial.
        currentAddStatus = AD_NOT_LOADED_STATE;
    }
}
