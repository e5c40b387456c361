// Stand-in for the Amazon Mobile Ads SDK's AdRegistration: only the member this app calls; no
// network.
package com.amazon.device.ads;

public class AdRegistration {

    /**
     * Nothing to register without a network, so the key is not used.
     */
    public static void setAppKey(String appKey) {
    }
}
