/*
 * Wraps the Facebook Audience Network SDK in a singleton. onCreate reads banner and interstitial
 * placement ids and an optional test device from ads.properties and builds both ad objects at
 * once. Interstitial events come to this class as an InterstitialAdListener and banner events to
 * an anonymous AdListener, and both forward to the AdProviderListener. loadInterstitialToCache
 * marks the state as loading and posts the request to the UI thread; onError, dismissal, a click
 * and onDestroy reset it. loadBanner returns the prebuilt view, and showBanner starts its load.
 */
package com.beldelix.adsprovider.controllers;

import android.app.Activity;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.beldelix.adsprovider.utils.AssetsPropertyReader;

import java.io.IOException;
import java.util.Properties;

public class FacebookAdController implements InterstitialAdListener {
    public static final byte AD_NOT_LOADED_STATE = 0x0;
    public static final byte AD_LOADING_STATE = 0x1;
    public static final byte AD_LOADED_STATE = 0x2;
    private static FacebookAdController instance = null;
    private Activity activity = null;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private byte currentAddStatus = AD_NOT_LOADED_STATE;
    /**
     * These start as empty strings; in onCreate, getProperty overwrites each with null if its key
     * is missing.
     */
    private String bannerPlacementId = "";
    private String interstitialPlacementId = "";
    private String testDevice = "";
    private AdProviderListener adProviderListener = null;

    private FacebookAdController() {
    }

    public static FacebookAdController getInstance() {
        if (instance == null) {
            instance = new FacebookAdController();
        }
        return instance;
    }

    /**
     * adView is used without a null check, so onCreate must have run; the same view is returned to
     * the caller.
     */
    public View showBanner() {
        adView.loadAd();
        return adView;
    }

    public View loadBanner() {
        // Returns the view built in onCreate, or null before that; no request is made until
        // showBanner.
        return adView;
    }

    public void onCreate(final Activity activity) {
        this.activity = activity;
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(activity);
        try {
            Properties properties = assetsPropertyReader.getProperties("ads.properties");
            bannerPlacementId = properties.getProperty("Facebook_banner_PLACEMENT_ID");
            interstitialPlacementId = properties.getProperty("Facebook_interstitial_PLACEMENT_ID");
            testDevice = properties.getProperty("Facebook_TESTDEVICE");

        } catch (IOException e) {
            e.printStackTrace();
        }

        // A test device is registered only when the property exists and is not empty.
        if (testDevice != null && !testDevice.equals("")) {
            AdSettings.addTestDevice(testDevice);
        }

        interstitialAd = new InterstitialAd(activity, interstitialPlacementId);
        // The constructor is private, so getInstance() returns this same object.
        interstitialAd.setAdListener(getInstance());

        adView = new AdView(activity, bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError errMsgObj) {
                System.out.println("FACEBOOK BANNER ERROR!!! " + errMsgObj.getErrorMessage());
                if (adProviderListener != null) {
                    adProviderListener.onBannerError();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                System.out.println("FACEBOOK BANNER LOADED!!! ");
                if (adProviderListener != null) {
                    adProviderListener.bannerLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                System.out.println("FACEBOOK BANNER onAdClicked!!! ");
            }
        });
    }

    /**
     * Releases both the interstitial and the banner. A state left at loading goes with the
     * interstitial, so the next activity's interstitial can load.
     */
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        currentAddStatus = AD_NOT_LOADED_STATE;
    }

    public boolean isReadyToShowAdd() {
        // Readiness comes from the SDK's isAdLoaded; currentAddStatus is never set to
        // AD_LOADED_STATE in this class, because onAdLoaded leaves it unchanged.
        return (interstitialAd != null && interstitialAd.isAdLoaded());
    }

    public boolean isAdLoading() {
        return (currentAddStatus == FacebookAdController.AD_LOADING_STATE);
    }

    public void loadInterstitialToCache() {
        // After a load finishes, the state is still loading and isReadyToShowAdd is true, so
        // either check blocks a second request until dismissal, an error or a click resets the
        // state.
        if (!isReadyToShowAdd() && !isAdLoading()) {
            currentAddStatus = FacebookAdController.AD_LOADING_STATE;
            // The SDK call is made on the UI thread, whichever thread called this method; the
            // state is set first, so a call in the meantime is skipped.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A finishing activity gets no load request. Either that or an exception
                        // from the SDK frees the state for a later load.
                        if (!activity.isFinishing()) {
                            interstitialAd.loadAd();
                        } else {
                            currentAddStatus = AD_NOT_LOADED_STATE;
                        }
                    } catch (Exception e) {
                        currentAddStatus = AD_NOT_LOADED_STATE;
                    }
                }
            });
        }
    }

    /**
     * If nothing is loaded, onInterstitialError is reported instead. Any exception from show is
     * swallowed and leaves the state unchanged.
     */
    public void showInterstitial() {
        try {
            if (isReadyToShowAdd()) {
                interstitialAd.show();
            } else {
                if (adProviderListener != null) {
                    adProviderListener.onInterstitialError();
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        System.out.println("Facebook: onInterstitialDisplayed!!!!!!! " + adProviderListener);
        if (adProviderListener != null) {
            // A displayed interstitial is reported through interstitialLoaded.
            adProviderListener.interstitialLoaded();
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        System.out.println("Facebook: onInterstitialDismissed!!!!!!!");
        if (adProviderListener != null) {
            adProviderListener.onInterstitialDismissed();
        }
        currentAddStatus = AD_NOT_LOADED_STATE;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Both the listener call and the reset run for every interstitial error, which frees the
        // state for a new load.
        if (adProviderListener != null) {
            adProviderListener.onInterstitialError();
        }
        currentAddStatus = AD_NOT_LOADED_STATE;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The state is left at loading here; isReadyToShowAdd reads the SDK instead.
        System.out.println("Facebook: onAdLoaded!!!!!!!");
    }

    @Override
    public void onAdClicked(Ad ad) {
        // A click is handled like a dismissal: the listener is told and the state freed.
        if (adProviderListener != null) {
            adProviderListener.onInterstitialDismissed();
        }
        currentAddStatus = AD_NOT_LOADED_STATE;
    }

    public AdProviderListener getAdProviderListener() {
        return adProviderListener;
    }

    public void setAdProviderListener(AdProviderListener adProviderListener) {
        this.adProviderListener = adProviderListener;
    }

}
