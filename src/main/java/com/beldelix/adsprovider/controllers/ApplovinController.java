/*
 * Wraps the AppLovin SDK in a singleton. onCreate initialises the SDK and creates an interstitial
 * dialog, with this object as its display, load, click and video listener. loadInterstitialToCache
 * sets a byte state to loading, and the SDK callbacks set it to loaded or back to not loaded,
 * while readiness is asked of the dialog itself. The banner is a separate AppLovinAdView with its
 * own anonymous load listener, so its results reach the AdProviderListener as banner events and
 * never change the interstitial state.
 */
package com.beldelix.adsprovider.controllers;

import android.app.Activity;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class ApplovinController implements AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {
    public static final byte AD_NOT_LOADED_STATE = 0x0;
    public static final byte AD_LOADING_STATE = 0x1;
    public static final byte AD_LOADED_STATE = 0x2;
    /**
     * Created on the first getInstance call without locking.
     */
    private static ApplovinController instance = null;
    private Activity activity = null;
    private byte currentAddStatus = AD_NOT_LOADED_STATE;

    private AppLovinInterstitialAdDialog adDialog = null;
    private AppLovinAdView bannerView = null;
    private AdProviderListener adProviderListener = null;

    private ApplovinController() {

    }

    public static ApplovinController getInstance() {
        if (instance == null) {
            instance = new ApplovinController();
        }
        return instance;
    }

    public void onCreate(final Activity activity) {
        this.activity = activity;
        // The SDK is initialised first, and the dialog is then built from AppLovinSdk.getInstance
        // for the same activity.
        AppLovinSdk.initializeSdk(activity);
        adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
        // These four setters route the dialog's events into this class's callbacks below.
        adDialog.setAdDisplayListener(this);
        adDialog.setAdLoadListener(this);
        adDialog.setAdClickListener(this);
        adDialog.setAdVideoPlaybackListener(this);
    }

    public boolean isReadyToShowAdd() {
        return (adDialog != null && adDialog.isAdReadyToDisplay());
    }

    public boolean isAdLoading() {
        // Reads only the local flag; unlike isReadyToShowAdd, it never asks the dialog.
        return (currentAddStatus == AD_LOADING_STATE);
    }

    /**
     * Makes no SDK request. It only marks the state as loading, so isAdLoading stays true until
     * adReceived, failedToReceiveAd, showInterstitial or adHidden changes it. The println logs
     * readiness as it was before the change.
     */
    public void loadInterstitialToCache() {
        System.out.println("Applovin: loadInterstitialToCache!!!!!!! "+isReadyToShowAdd()+"  "+isAdLoading());
        currentAddStatus = AD_LOADING_STATE;
    }

    public void showInterstitial() {
        System.out.println("Applovin: showInterstitial!!!!!!! 1 ");

        if (adDialog != null && !adDialog.isShowing()) {
            adDialog.show();
        }
        // The state is cleared right after show is requested, whether or not the dialog was shown;
        // display and hiding are reported later by adDisplayed and adHidden.
        currentAddStatus = AD_NOT_LOADED_STATE;
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        System.out.println("Applovin: adDisplayed!!!!!!!");
        if (adProviderListener != null) {
            // A shown interstitial is reported through interstitialLoaded, the same callback the
            // other controllers use when one is displayed.
            adProviderListener.interstitialLoaded();
        }
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        System.out.println("Applovin: adHidden!!!!!!!");
        // Clearing the state here lets the next load be marked.
        currentAddStatus = AD_NOT_LOADED_STATE;
        if (adProviderListener != null) {
            adProviderListener.onInterstitialDismissed();
        }
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        System.out.println("Applovin: adReceived!!!!!!!");
        currentAddStatus = AD_LOADED_STATE;
    }

    @Override
    public void failedToReceiveAd(int i) {
        System.out.println("Applovin: failedToReceiveAd!!!!!!! " + i);
        // Only the dialog has this class as its load listener, so this reports interstitial
        // failures; banner failures go to the anonymous listener in loadBanner.
        currentAddStatus = AD_NOT_LOADED_STATE;
        if (adProviderListener != null) {
            adProviderListener.onInterstitialError();
        }
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        System.out.println("Applovin: adClicked!!!!!!!");

    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        System.out.println("Applovin: videoPlaybackBegan!!!!!!!");
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentWatched, boolean fullyWatched) {
        System.out.println("Applovin: videoPlaybackEnded!!!!!!!");
    }

    /**
     * Asks the banner view to fetch its next ad; before loadBanner has run, nothing happens.
     */
    public void showBanner() {
        if (bannerView!=null) {
            bannerView.loadNextAd();
        }
    }

    /**
     * Destroys any earlier banner view before building a new one, so only one exists at a time.
     * The view is not attached to any layout here, and no ad is requested until showBanner.
     */
    public View loadBanner() {
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        if (bannerView!=null) {
            try {
                bannerView.destroy();
            } catch (Exception e) {
            }
        }
        bannerView = new AppLovinAdView(sdk, AppLovinAdSize.BANNER, activity);
        // A separate listener keeps banner results apart from the interstitial's state.
        bannerView.setAdLoadListener(new AppLovinAdLoadListener() {

            @Override
            public void failedToReceiveAd(int errorCode) {
                System.out.println("Applovin: failedToReceiveAd "+errorCode);
                if (adProviderListener != null) {
                    adProviderListener.onBannerError();
                }
            }

            @Override
            public void adReceived(AppLovinAd newAd) {
                System.out.println("Applovin: adReceived ");
                if (adProviderListener != null) {
                    adProviderListener.bannerLoaded();
                }
            }
        });
        return bannerView;
    }

    public AdProviderListener getAdProviderListener() {
        return adProviderListener;
    }

    public void setAdProviderListener(AdProviderListener adProviderListener) {
        this.adProviderListener = adProviderListener;
    }

    /**
     * Only the banner view is destroyed; the interstitial dialog is left as it is.
     */
    public void onDestroy(Activity activity) {
        if (bannerView!=null) {
            try {
                bannerView.destroy();
            } catch (Exception e) {
            }
        }
    }

}
