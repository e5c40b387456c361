// Stand-in for the Facebook Audience Network SDK's AdError: only the member this app calls; no
// network.
package com.facebook.ads;

/**
 * The stand-in never fails a load, so it never creates one.
 */
public class AdError {
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
