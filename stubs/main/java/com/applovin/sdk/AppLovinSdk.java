// Stand-in for the AppLovin SDK's AppLovinSdk: only the members this app calls; no network.
package com.applovin.sdk;

import android.app.Activity;

/**
 * One shared SDK object, created on first use.
 */
public class AppLovinSdk {
    private static AppLovinSdk instance = null;

    private AppLovinSdk() {
    }

    public static void initializeSdk(Activity activity) {
        getInstance(activity);
    }

    public static AppLovinSdk getInstance(Activity activity) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }
}
