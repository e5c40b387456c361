// Stand-in for the Amazon Mobile Ads SDK's Ad: only what this app uses (the type its listener
// callbacks receive); no network.
package com.amazon.device.ads;

/**
 * Implemented by both ad kinds, so a callback can tell an interstitial from a banner.
 */
public interface Ad {
}
