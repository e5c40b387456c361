// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener: only the callbacks this app
// implements; no network.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
