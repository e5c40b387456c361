// Stand-in for the Facebook Audience Network SDK's AdSettings: only the member this app calls; no
// network.
package com.facebook.ads;

public class AdSettings {

    /**
     * The stand-in serves no real ads, so there is nothing to mark as test traffic.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
