// Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener: only the callbacks this app
// implements; no network.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {

    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
