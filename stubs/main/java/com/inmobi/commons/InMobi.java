// Stand-in for the InMobi SDK's InMobi entry point: only the members this app calls; no network.
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {

    public enum LOG_LEVEL {
        DEBUG
    }

    /**
     * The stand-in writes no log, so the level is not used.
     */
    public static void setLogLevel(LOG_LEVEL logLevel) {
    }

    /**
     * Nothing to set up without a network, so the property id is not used.
     */
    public static void initialize(Activity activity, String propertyId) {
    }
}
