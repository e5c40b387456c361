// Stand-in for the Facebook Audience Network SDK's InterstitialAdListener: only the callbacks
// this app implements; no network.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
