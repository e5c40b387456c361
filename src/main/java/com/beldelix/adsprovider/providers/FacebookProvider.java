/*
 * Passes each ad call, banner and interstitial alike, to FacebookAdController.getInstance().
 * setAdProviderListener keeps the listener on this object as well as giving it to the controller.
 * Only the static onCreate and onDestroy hooks reach the controller, and onDestroy calls it
 * without the activity. The other lifecycle hooks are empty, and onBackPressed returns false so
 * the back key stays with the activity.
 */
package com.beldelix.adsprovider.providers;

import android.app.Activity;
import android.view.View;

import com.beldelix.adsprovider.controllers.AdProviderListener;
import com.beldelix.adsprovider.controllers.FacebookAdController;

public class FacebookProvider extends AdProviderAbstract {
    public static final String ID = "facebook";

    public String toString() {
        return "ID " + ID + "; weight " + this.getWeight() + "; provider " + this.getProvider();
    }

    public FacebookProvider(Activity activity, float weight, String provider) {
        super(activity, weight, provider);
    }

    @Override
    public void setAdProviderListener(AdProviderListener adProviderListener) {
        // The listener is stored locally in the inherited field and also passed on to the
        // controller.
        this.adProviderListener = adProviderListener;
        FacebookAdController.getInstance().setAdProviderListener(adProviderListener);
    }

    @Override
    public void loadInterstitialToCache() {
        FacebookAdController.getInstance().loadInterstitialToCache();
    }

    @Override
    public View loadBanner() {
        // Returns the controller's view unchanged; adding it to a layout is left to the caller.
        return FacebookAdController.getInstance().loadBanner();
    }

    @Override
    public void showBanner() {
        FacebookAdController.getInstance().showBanner();
    }

    @Override
    public void showInterstitial() {
        FacebookAdController.getInstance().showInterstitial();
    }

    @Override
    public boolean isReadyToShowAdd() {
        return FacebookAdController.getInstance().isReadyToShowAdd();
    }


    public static void onCreate(Activity activity) {
        FacebookAdController.getInstance().onCreate(activity);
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
        // The activity argument is not passed on; the controller's onDestroy takes none.
        FacebookAdController.getInstance().onDestroy();
    }

    public static boolean onBackPressed(Activity activity) {
        return false;
    }
}
