// Stand-in for the AppLovin SDK's AppLovinAdClickListener: only the callback this app implements;
// no network.
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
