// Stand-in for the Facebook Audience Network SDK's AdListener: only the callbacks this app
// implements; no network.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
