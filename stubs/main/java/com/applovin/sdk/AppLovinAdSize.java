// Stand-in for the AppLovin SDK's AppLovinAdSize: only the size this app uses; no network.
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
