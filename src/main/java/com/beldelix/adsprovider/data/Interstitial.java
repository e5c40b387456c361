package com.beldelix.adsprovider.data;

import com.beldelix.adsprovider.providers.AdProviderAbstract;

import java.util.Vector;

/**
 * Config entry for an interstitial placement: its location, the providers that may fill it, how
 * often it shows (frequency, a percentage) and the cooldown after a show (timeout, in ms).
 * providers stays null until it is set.
 */
public class Interstitial {
    private String location = null;
    private Vector<AdProviderAbstract> providers = null;
    private int frequency = 0;
    private int timeout = 0;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Vector<AdProviderAbstract> getProviders() {
        return providers;
    }

    public void setProviders(Vector<AdProviderAbstract> providers) {
        this.providers = providers;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
