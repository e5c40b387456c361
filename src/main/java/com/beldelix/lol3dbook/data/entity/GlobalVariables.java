/*
 * Declares app-wide string constants: an in-app purchase product id, a licence key and an
 * unknown-country marker.
 */
package com.beldelix.lol3dbook.data.entity;

public class GlobalVariables {
    public static final String IN_APP_PURCHASE_PRODUCT_ID = "ads.removed";

    public static final String GOOGLE_PLAY_LICENCE_KEY = "YOUR_GOOGLE_PLAY_LICENCE_KEY";

    public static final String URL_COUNTRY_IS_NOT_AVAILABLE = "UNKNOWN";

}
