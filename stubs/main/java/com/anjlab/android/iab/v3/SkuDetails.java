// Stand-in for anjlab's in-app billing library: a store listing, with only the field this app
// reads.
package com.anjlab.android.iab.v3;

/**
 * Listing of one product in the store.
 */
public class SkuDetails {
    /**
     * Price as the store formats it for display.
     */
    public String priceText;
}
