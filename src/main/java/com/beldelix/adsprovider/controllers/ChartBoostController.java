/*
 * Reads the Chartboost app id and signature from the ads.properties asset, starts the SDK with
 * them and registers the single shared instance as its delegate. A status byte keeps a second
 * cache request from going out while one is pending. The SDK callbacks set that byte back to
 * not-loaded on dismiss or load failure, and to loaded on a cached ad. Display, dismiss and
 * failure are passed on to an optional AdProviderListener.
 */
package com.beldelix.adsprovider.controllers;

import android.app.Activity;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.beldelix.adsprovider.utils.AssetsPropertyReader;

import java.io.IOException;
import java.util.Properties;

/**
 * Singleton wrapper for the Chartboost interstitial. It is its own SDK delegate and forwards the
 * activity lifecycle to the SDK. onCreate must run before the other methods.
 */
public class ChartBoostController extends ChartboostDelegate {
    /**
     * Of these states only AD_LOADING_STATE is ever compared, in loadInterstitialToCache; the
     * others only mark that no load is pending.
     */
    private static final byte AD_NOT_LOADED_STATE = 0x0;
    private static final byte AD_LOADING_STATE = 0x1;
    private static final byte AD_LOADED_STATE = 0x2;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ChartBoostController instance = null;
    /**
     * Set by onCreate; loadInterstitialToCache posts through it, so it needs onCreate to have run
     * first.
     */
    private Activity activity = null;
    private byte currentAddStatus = AD_NOT_LOADED_STATE;
    private String appId = "";
    private String appSignature = "";
    private AdProviderListener adProviderListener = null;

    private ChartBoostController() {
    }

    public static ChartBoostController getInstance() {
        if (instance == null) {
            instance = new ChartBoostController();
        }
        return instance;
    }

    public void onCreate(final Activity activity) {
        this.activity = activity;
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(activity);
        try {
            // If the read fails, the SDK still starts with the ids' initial values. A missing key
            // gives null.
            Properties properties = assetsPropertyReader.getProperties("ads.properties");
            appId = properties.getProperty("Chartboost_appId");
            appSignature = properties.getProperty("Chartboost_appSignature");

        } catch (IOException e) {
            e.printStackTrace();
        }
        Chartboost.startWithAppId(activity, appId, appSignature);
        // The constructor is private, so getInstance() here returns this same object.
        Chartboost.setDelegate(getInstance());
        Chartboost.onCreate(activity);
    }

    public void onStart(Activity activity) {
        Chartboost.onStart(activity);
    }

    public void onResume(Activity activity) {
        Chartboost.onResume(activity);
    }

    public void onPause(Activity activity) {
        Chartboost.onPause(activity);
    }

    public void onStop(Activity activity) {
        Chartboost.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        Chartboost.onDestroy(activity);
    }

    /**
     * True when the SDK consumed the back press by closing its ad.
     */
    public boolean onBackPressed() {
        return Chartboost.onBackPressed();
    }

    public boolean isReadyToShowAdd() {
        // Every cache, show and check uses LOCATION_DEFAULT, so they all refer to one ad slot.
        return Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT);
    }

    public void loadInterstitialToCache() {
        // Example: with the status not-loaded and no cached ad, the first call sets loading and
        // asks for a cache. A second call before any callback is skipped. After
        // didFailToLoadInterstitial resets the status, a call can load again. While an ad is
        // cached, no call does anything.
        if (!isReadyToShowAdd() && currentAddStatus != AD_LOADING_STATE) {
            currentAddStatus = AD_LOADING_STATE;
            // The cache call runs right away on the UI thread, or is posted to it from any other
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
                }
            });
        }
    }

    public void showInterstitial() {
        Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
        // Reset as soon as show is requested, so a new load is allowed afterwards.
        currentAddStatus = AD_NOT_LOADED_STATE;
    }

    @Override
    public void didCacheInterstitial(String location) {
        System.out.println("Chartboost: didCacheInterstitial " + location);
        // Readiness checks ask the SDK, not this flag.
        currentAddStatus = AD_LOADED_STATE;
    }

    @Override
    public void didDisplayInterstitial(String location) {
        // A shown ad is reported to the listener as interstitialLoaded; nothing is reported when
        // an ad is only cached.
        System.out.println("Chartboost: didDisplayInterstitial " + location);
        if (adProviderListener != null) {
            adProviderListener.interstitialLoaded();
        }
    }

    @Override
    public void didDismissInterstitial(String location) {
        System.out.println("Chartboost: didDismissInterstitial " + location);
        currentAddStatus = AD_NOT_LOADED_STATE;
        if (adProviderListener != null) {
            adProviderListener.onInterstitialDismissed();
        }
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        System.out.println("Chartboost: didFailToLoadInterstitial " + location + " " + error);
        currentAddStatus = AD_NOT_LOADED_STATE;
        if (adProviderListener != null) {
            adProviderListener.onInterstitialError();
        }
    }

    /**
     * Null is allowed; each callback checks for it before calling the listener.
     */
    public void setAdProviderListener(AdProviderListener adProviderListener) {
        this.adProviderListener = adProviderListener;
    }
}
