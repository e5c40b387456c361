// Stand-in for the AppLovin SDK's AppLovinAd: only what this app uses (the type its listener
// callbacks receive); no network.
package com.applovin.sdk;

/**
 * One served ad. The stand-in's ads carry no content.
 */
public interface AppLovinAd {
}
