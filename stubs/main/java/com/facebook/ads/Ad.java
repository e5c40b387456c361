// Stand-in for the Facebook Audience Network SDK's Ad: only what this app uses (the type its
// listener callbacks receive); no network.
package com.facebook.ads;

/**
 * Implemented by the interstitial and the banner view.
 */
public interface Ad {
}
