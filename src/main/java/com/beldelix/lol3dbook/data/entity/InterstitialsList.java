package com.beldelix.lol3dbook.data.entity;

/**
 * Interstitial entry of the ad settings from the server.
 */
public class InterstitialsList {
}
