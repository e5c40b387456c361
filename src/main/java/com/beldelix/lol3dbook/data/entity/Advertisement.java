/*
 * Names three advertisement kinds, each tied to a fixed lowercase string that getAdType returns.
 */
package com.beldelix.lol3dbook.data.entity;

public enum Advertisement {
    LOL_SPY("lolspy"),
    HOUR_OF_WOLF("hourofwolf"),
    TORRY_ODYSEY("toryodysey");

    private final String adType;

    Advertisement(final String adType) {
        this.adType = adType;
    }

    public String getAdType() {
        return this.adType;
    }
}
