/*
 * Holds the ads configuration: the interstitial and banner placements and a skip count for the
 * remove-ads dialog. Both lists stay null until set, and the count defaults to 0.
 */
package com.beldelix.adsprovider.data;

import java.util.Vector;

public class Config {
    private Vector<Interstitial> interstitials;
    private Vector<Banner> banners;
    /**
     * Starts at 0 when no value is ever set.
     */
    private int remove_ads_dialog_skip_count = 0;

    public Vector<Interstitial> getInterstitials() {
        return interstitials;
    }

    public void setInterstitials(Vector<Interstitial> interstitials) {
        this.interstitials = interstitials;
    }

    public Vector<Banner> getBanners() {
        return banners;
    }

    public void setBanners(Vector<Banner> banners) {
        this.banners = banners;
    }

    public int getRemove_ads_dialog_skip_count() {
        return remove_ads_dialog_skip_count;
    }

    public void setRemove_ads_dialog_skip_count(int remove_ads_dialog_skip_count) {
        this.remove_ads_dialog_skip_count = remove_ads_dialog_skip_count;
    }
}
