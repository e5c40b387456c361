/*
 * Pairs a provider name with a float weight and makes up one entry of OnFlipPageRates' provider
 * list. The weight defaults to 0 when unset.
 */
package com.beldelix.lol3dbook.data.entity;

public class OnFlipPage {
    private String provider;
    private float weight;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
