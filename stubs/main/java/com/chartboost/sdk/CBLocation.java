// Stand-in for the Chartboost SDK's CBLocation: only the location this app uses; no network.
package com.chartboost.sdk;

public class CBLocation {
    public static final String LOCATION_DEFAULT = "Default";
}
