/*
 * Groups an integer frequency with a list of OnFlipPage provider weights. The list getter returns
 * the stored reference, which is null until set, and the frequency defaults to 0.
 */
package com.beldelix.lol3dbook.data.entity;

import java.util.List;

public class OnFlipPageRates {
    private int frequency;
    private List<OnFlipPage> providers;

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public List<OnFlipPage> getProviders() {
        return providers;
    }

    public void setProviders(List<OnFlipPage> providers) {
        this.providers = providers;
    }
}
