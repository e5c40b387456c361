/*
 * Describes one banner placement: a location string and the ad providers that may fill it, each
 * provider carrying its own weight. Both fields stay null until set.
 */
package com.beldelix.adsprovider.data;

import com.beldelix.adsprovider.providers.AdProviderAbstract;

import java.util.Vector;

public class Banner {
    private String location = null;
    private Vector<AdProviderAbstract> providers = null;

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
}
