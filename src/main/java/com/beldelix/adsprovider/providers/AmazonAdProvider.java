/*
 * Fits AmazonAdController to the AdProviderAbstract interface: each instance method passes its
 * call to AmazonAdController.getInstance(). The static hooks take an Activity the way the activity
 * lifecycle callbacks do. Only onCreate and onDestroy reach the controller, the others are empty,
 * and onBackPressed returns false so the back key is not consumed here.
 */
package com.beldelix.adsprovider.providers;

import android.app.Activity;
import android.view.View;

import com.beldelix.adsprovider.controllers.AdProviderListener;
import com.beldelix.adsprovider.controllers.AmazonAdController;

public class AmazonAdProvider extends AdProviderAbstract {
    public static final String ID = "amazon";

    /**
     * Reports the fixed ID together with the configured weight and provider string.
     */
    public String toString() {
        return "ID " + ID + "; weight " + this.getWeight() + "; provider " + this.getProvider();
    }

    public AmazonAdProvider(Activity activity, float weight, String provider) {
        super(activity, weight, provider);
    }

    @Override
    public void setAdProviderListener(AdProviderListener adProviderListener) {
        // Hands the listener to the controller only; this object's own adProviderListener field is
        // left as it was.
        AmazonAdController.getInstance().setAdProviderListener(adProviderListener);
    }

    @Override
    public void loadInterstitialToCache() {
        AmazonAdController.getInstance().loadInterstitialToCache();
    }

    @Override
    public void showBanner() {
        AmazonAdController.getInstance().showBanner();
    }

    @Override
    public View loadBanner() {
        return AmazonAdController.getInstance().loadBanner();
    }

    @Override
    public void showInterstitial() {
        AmazonAdController.getInstance().showInterstitial();
    }

    @Override
    public boolean isReadyToShowAdd() {
        return AmazonAdController.getInstance().isReadyToShowAdd();
    }


    public static void onCreate(Activity activity) {
        AmazonAdController.getInstance().onCreate(activity);
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }


    public static void onDestroy(Activity activity) {
        // Passes the activity on so the controller can release what it tied to it.
        AmazonAdController.getInstance().onDestroy(activity);
    }

    public static boolean onBackPressed(Activity activity) {
        return false;
    }
}
