/*
 * Callbacks for banner and interstitial load results, errors and interstitial dismissal.
 */
package com.beldelix.adsprovider.controllers;

public interface AdProviderListener {

	void bannerLoaded();

	void onBannerError();

	void interstitialLoaded();

	void onInterstitialError();

	void onInterstitialDismissed();
}
