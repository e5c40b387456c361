/*
 * Plugs this ad network into the provider hierarchy. Apart from storing its listener, an instance
 * keeps only the weight and provider data held by the base class, and the ad calls go to
 * BeldelixController.getInstance().
 */
package com.beldelix.adsprovider.providers;

import android.app.Activity;
import android.view.View;

import com.beldelix.adsprovider.controllers.AdProviderListener;
import com.beldelix.adsprovider.controllers.BeldelixController;

/**
 * Every operation is delegated to the shared BeldelixController singleton, so all instances of
 * this provider share one controller state.
 */
public class BeldelixAdProvider extends AdProviderAbstract {

    /**
     * Identifier string for this provider. toString writes the same literal rather than reading
     * this field.
     */
    public static final String ID = "beldelix";


    @Override
    public String toString() {
        return "ID beldelix; weight " + getWeight();
    }

    public BeldelixAdProvider(Activity activity, float weight, String provider) {
        super(activity, weight, provider);
    }

    /**
     * Static, so the shared controller can receive the activity without needing a provider
     * instance.
     */
    public static void onCreate(Activity activity) {
        BeldelixController.getInstance().onCreate(activity);
    }

    @Override
    public void setAdProviderListener(AdProviderListener l) {
        // The listener is kept in the inherited field and also set on the controller, so
        // base-class code and the controller report to the same listener.
        adProviderListener = l;
        BeldelixController.getInstance().setAdProviderListener(l);
    }

    @Override
    public void loadInterstitialToCache() {
        BeldelixController.getInstance().loadInterstitialToCache();
    }

    /**
     * Does nothing here; the banner is only available as the View returned by loadBanner.
     */
    @Override
    public void showBanner() {
    }

    @Override
    public View loadBanner() {
        return BeldelixController.getInstance().loadBanner();
    }

    @Override
    public void showInterstitial() {
        BeldelixController.getInstance().showInterstitial();
    }

    @Override
    public boolean isReadyToShowAdd() {
        return BeldelixController.getInstance().isReadyToShowAdd();
    }
}
