// Stand-in for the Chartboost SDK's CBError: only what this app uses (the impression error type
// its delegate receives); no network.
package com.chartboost.sdk.Model;

public class CBError {

    /**
     * No constants: the stand-in never fails a load.
     */
    public enum CBImpressionError {
    }
}
