// Stand-in for the AppLovin SDK's AppLovinInterstitialAd: only the member this app calls; no
// network.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    /**
     * Every call returns a new dialog, which starts preloading an ad at once.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        return new AppLovinInterstitialAdDialog();
    }
}
