// Stand-in for the AppLovin SDK's AppLovinAdLoadListener: only the callbacks this app implements;
// no network.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
