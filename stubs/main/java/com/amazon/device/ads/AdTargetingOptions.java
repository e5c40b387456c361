// Stand-in for the Amazon Mobile Ads SDK's AdTargetingOptions: only what this app uses (the
// no-argument constructor); no network.
package com.amazon.device.ads;

/**
 * No targeting: the stand-in serves no real ads.
 */
public class AdTargetingOptions {

    public AdTargetingOptions() {
    }
}
