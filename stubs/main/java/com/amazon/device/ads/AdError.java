// Stand-in for the Amazon Mobile Ads SDK's AdError: only the member this app calls; no network.
package com.amazon.device.ads;

/**
 * The stand-in never fails a load, so it never creates one.
 */
public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
