/*
 * Passes each ad call, banner and interstitial alike, to ApplovinController.getInstance(). Setting
 * a listener stores it on this object and also gives it to the controller. Of the static lifecycle
 * hooks, only onCreate and onDestroy reach the controller. The rest are empty, and onBackPressed
 * returns false, which leaves the back key to the activity.
 */
package com.beldelix.adsprovider.providers;

import android.app.Activity;
import android.view.View;

import com.beldelix.adsprovider.controllers.AdProviderListener;
import com.beldelix.adsprovider.controllers.ApplovinController;

public class ApplovinProvider extends AdProviderAbstract {
    public static final String ID = "applovin";

    public String toString() {
        return "ID " + ID + "; weight " + this.getWeight() + "; provider " + this.getProvider();
    }

    public ApplovinProvider(Activity activity, float weight, String provider) {
        super(activity, weight, provider);
    }

    @Override
    public void setAdProviderListener(AdProviderListener adProviderListener) {
        // The listener is kept in the inherited field as well as being passed to the controller
        // below.
        this.adProviderListener = adProviderListener;
        ApplovinController.getInstance().setAdProviderListener(adProviderListener);
    }

    @Override
    public void loadInterstitialToCache() {
        ApplovinController.getInstance().loadInterstitialToCache();
    }

    @Override
    public void showBanner() {
        ApplovinController.getInstance().showBanner();
    }

    @Override
    public View loadBanner() {
        // Returns whatever view the controller supplies; attaching it is left to the caller.
        return ApplovinController.getInstance().loadBanner();
    }

    @Override
    public void showInterstitial() {
        ApplovinController.getInstance().showInterstitial();
    }

    @Override
    public boolean isReadyToShowAdd() {
        return ApplovinController.getInstance().isReadyToShowAdd();
    }


    public static void onCreate(Activity activity) {
        // Gives the controller the activity it should work with.
        ApplovinController.getInstance().onCreate(activity);
    }

    public static void onStart(Activity activity) {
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
        ApplovinController.getInstance().onDestroy(activity);
    }

    public static boolean onBackPressed(Activity activity) {
        return false;
    }
}
