// Stand-in for the Amazon Mobile Ads SDK's AdProperties: only what this app uses (the type
// passed to onAdLoaded); no network.
package com.amazon.device.ads;

/**
 * Carries nothing; the stand-in passes one with every successful load.
 */
public class AdProperties {

    AdProperties() {
    }
}
