// Stand-in for the Chartboost SDK's ChartboostDelegate: only the callbacks this app overrides; no
// network.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Every callback does nothing until overridden.
 */
public abstract class ChartboostDelegate {

    public void didCacheInterstitial(String location) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }
}
