/*
 * Common base for each ad network wrapper. It holds the activity, the weight read from config and
 * the provider id string. It declares the banner, interstitial and listener calls that each
 * subclass passes on to its network's controller.
 */
package com.beldelix.adsprovider.providers;

import android.app.Activity;
import android.view.View;

import com.beldelix.adsprovider.controllers.AdProviderListener;

abstract public class AdProviderAbstract {
    /**
     * These values match the state constants in BeldelixController.
     */
    public final static byte AD_NOT_LOADED_STATE = 0;
    public final static byte AD_LOADING_STATE = 1;
    public final static byte AD_LOADED_STATE = 2;

    protected Activity activity = null;
    private byte adState = AD_NOT_LOADED_STATE;
    /**
     * Parsed by AdProviderAdapter, which takes a country-specific value when the config has one,
     * and 0 until set.
     */
    private float weight = 0;
    private String provider = "";

    /**
     * Filled by most subclasses' setAdProviderListener; it stays null when no listener is given.
     */
    protected AdProviderListener adProviderListener = null;

    public AdProviderAbstract(Activity activity, float weight, String provider) {
        this.activity = activity;
        this.weight = weight;
        this.provider = provider;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    abstract public void setAdProviderListener(AdProviderListener adProviderListener);

    abstract public void loadInterstitialToCache();

    abstract public void showBanner();

    abstract public View loadBanner();

    abstract public void showInterstitial();

    abstract public boolean isReadyToShowAdd();
}
