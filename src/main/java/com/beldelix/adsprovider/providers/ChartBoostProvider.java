/*
 * Fits ChartBoostController to the provider interface. Interstitial loading, showing and the
 * readiness check go to the controller. Banners are not offered: showBanner does nothing and
 * loadBanner returns null, so banner code must handle a null view. Its static hooks pass create,
 * start, resume, pause, stop and destroy to the controller, and onBackPressed returns the
 * controller's answer.
 */
package com.beldelix.adsprovider.providers;

import android.app.Activity;
import android.view.View;

import com.beldelix.adsprovider.controllers.AdProviderListener;
import com.beldelix.adsprovider.controllers.ChartBoostController;

public class ChartBoostProvider extends AdProviderAbstract {
    public static final String ID = "chartboost";

    public String toString() {
        // Leaves out the provider string and reports only the fixed ID and the weight.
        return "ID " + ID + "; weight " + this.getWeight();
    }

    public ChartBoostProvider(Activity activity, float weight, String provider) {
        super(activity, weight, provider);
    }

    @Override
    public void setAdProviderListener(AdProviderListener adProviderListener) {
        this.adProviderListener = adProviderListener;
        ChartBoostController.getInstance().setAdProviderListener(adProviderListener);
    }

    public static void onCreate(Activity activity) {
        ChartBoostController.getInstance().onCreate(activity);
    }

    public static void onStart(Activity activity) {
        ChartBoostController.getInstance().onStart(activity);
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
        ChartBoostController.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        ChartBoostController.getInstance().onPause(activity);
    }

    public static void onStop(Activity activity) {
        ChartBoostController.getInstance().onStop(activity);
    }


    public static void onDestroy(Activity activity) {
        ChartBoostController.getInstance().onDestroy(activity);
    }

    public static boolean onBackPressed(Activity activity) {
        // No activity is passed, so the result depends only on the controller's own state.
        return ChartBoostController.getInstance().onBackPressed();
    }

    @Override
    public void loadInterstitialToCache() {
        ChartBoostController.getInstance().loadInterstitialToCache();
    }

    @Override
    public void showBanner() {
    }

    @Override
    public View loadBanner() {
        // A null result means this provider has no banner view to add.
        return null;
    }

    @Override
    public void showInterstitial() {
        ChartBoostController.getInstance().showInterstitial();
    }

    @Override
    public boolean isReadyToShowAdd() {
        return ChartBoostController.getInstance().isReadyToShowAdd();
    }
}
