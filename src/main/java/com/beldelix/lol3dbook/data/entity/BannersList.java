/*
 * Pairs a banner location string with its list of provider weights. Both getters return the stored
 * references, which stay null until set.
 */
package com.beldelix.lol3dbook.data.entity;

import java.util.List;

public class BannersList {
    private String location;
    private List<LocationRatesForAds> providers;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<LocationRatesForAds> getProviders() {
        return providers;
    }

    public void setProviders(List<LocationRatesForAds> providers) {
        this.providers = providers;
    }
}
