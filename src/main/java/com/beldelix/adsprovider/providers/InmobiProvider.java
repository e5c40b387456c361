/*
 * Passes each ad call to InmobiController.getInstance(), and setAdProviderListener also keeps the
 * listener on this object. Of the static lifecycle hooks, only onCreate reaches the controller.
 * onDestroy and the remaining hooks are empty, and onBackPressed returns false, so the back key is
 * left to the activity.
 */
package com.beldelix.adsprovider.providers;

import android.app.Activity;
import android.view.View;

import com.inmobi.monetization.IMInterstitial;
import com.beldelix.adsprovider.controllers.AdProviderListener;
import com.beldelix.adsprovider.controllers.InmobiController;

public class InmobiProvider extends AdProviderAbstract {
    public static final String ID = "inmobi";

    private IMInterstitial interstitial = null;

    public InmobiProvider(Activity activity, float weight, String provider) {
        super(activity, weight, provider);
    }

    public String toString() {
        // Reports only the fixed ID and the weight, without the provider string.
        return "ID " + ID + "; weight " + this.getWeight();
    }

    @Override
    public void setAdProviderListener(AdProviderListener adProviderListener) {
        // The listener is kept in the inherited field as well as being handed to the controller.
        this.adProviderListener = adProviderListener;
        InmobiController.getInstance().setAdProviderListener(adProviderListener);
    }

    @Override
    public void loadInterstitialToCache() {
        InmobiController.getInstance().loadInterstitialToCache();
    }

    @Override
    public void showBanner() {
        InmobiController.getInstance().showBanner();
    }

    @Override
    public View loadBanner() {
        return  InmobiController.getInstance().loadBanner();
    }

    @Override
    public void showInterstitial() {
        InmobiController.getInstance().showInterstitial();
    }

    @Override
    public boolean isReadyToShowAdd() {
        return InmobiController.getInstance().isReadyToShowAdd();
    }


    public static void onCreate(Activity activity) {
        // Gives the controller the activity before any load or show call.
        InmobiController.getInstance().onCreate(activity);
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
    }

    public static boolean onBackPressed(Activity activity) {
        return false;
    }
}
