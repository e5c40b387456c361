/*
 * Plain data holder for ad settings: a list of interstitial entries, a list of banner entries and
 * an integer skip count for a remove-ads dialog. Each list getter returns the stored reference
 * itself, so callers share it. Both lists stay null until set.
 */
package com.beldelix.lol3dbook.data.entity;

import java.util.List;

public class AdsRatesFromServer {
    private List<InterstitialsList> interstitials;
    private List<BannersList> banners;
    /**
     * Defaults to 0 when never set.
     */
    private int remove_ads_dialog_skip_count;

    public List<InterstitialsList> getInterstitials() {
        return interstitials;
    }

    public void setInterstitials(List<InterstitialsList> interstitials) {
        this.interstitials = interstitials;
    }

    public List<BannersList> getBanners() {
        return banners;
    }

    public void setBanners(List<BannersList> banners) {
        this.banners = banners;
    }

    public int getRemove_ads_dialog_skip_count() {
        return remove_ads_dialog_skip_count;
    }

    public void setRemove_ads_dialog_skip_count(int remove_ads_dialog_skip_count) {
        this.remove_ads_dialog_skip_count = remove_ads_dialog_skip_count;
    }
}
