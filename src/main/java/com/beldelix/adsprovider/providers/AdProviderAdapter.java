/*
 * Gson deserializer that turns each provider entry of the ads config into the matching
 * AdProviderAbstract subclass. The user's country is worked out once in the constructor and used
 * for every entry, so a per-country weight field overrides the default weight. An entry that fails
 * to parse or names an unknown provider gives null instead of an exception, so callers may receive
 * null elements.
 */
package com.beldelix.adsprovider.providers;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Locale;

public class AdProviderAdapter implements JsonDeserializer<AdProviderAbstract> {
    private Activity activity = null;
    private String locale = null;

    public AdProviderAdapter(Activity activity) {
        this.activity = activity;
        // Read once here, so a later SIM or locale change does not affect the weights this adapter
        // produces.
        this.locale = getUserCountry(activity);
    }

    /**
     * Checks the SIM country first, then the network country (only on non-CDMA phones), then the
     * device locale's country. Example: SIM "LT" becomes "lt". The locale fallback is lowercased
     * too and may be empty.
     */
    public static String getUserCountry(Context context) {
        // Any exception from the telephony lookups is swallowed, and control falls through to the
        // locale country below.
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // Only a two-letter code is accepted; null or other lengths fall through to the next
            // source.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
    }


    @Override
    public AdProviderAbstract deserialize(JsonElement json,
                                          Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        try {
            JsonObject jsonObject = json.getAsJsonObject();

            // A missing provider field throws here, and the catch below turns that into a null
            // result.
            String provider = jsonObject.get("provider").getAsString();
            float weight = 0;

            // Example: with locale "de", a "weight_de" field wins over "weight". If neither field
            // is present, reading "weight" fails and the entry becomes null.
            if (this.locale != null && jsonObject.has("weight_" + this.locale)) {
                weight = jsonObject.get("weight_" + this.locale).getAsFloat();
            } else {
                weight = jsonObject.get("weight").getAsFloat();
            }

            // The provider string must equal a subclass ID exactly, for example "chartboost"; any
            // other value, including a different case, falls through to null.
            if (provider.equals(FacebookProvider.ID)) {
                return new FacebookProvider(this.activity, weight, provider);
            } else if (provider.equals(ApplovinProvider.ID)) {
                return new ApplovinProvider(this.activity, weight, provider);
            } else if (provider.equals(ChartBoostProvider.ID)) {
                return new ChartBoostProvider(this.activity, weight, provider);
            } else if (provider.equals(InmobiProvider.ID)) {
                return new InmobiProvider(this.activity, weight, provider);
            } else if (provider.equals(BeldelixAdProvider.ID)) {
                return new BeldelixAdProvider(this.activity, weight, provider);
            } else if (provider.equals(AmazonAdProvider.ID)) {
                return new AmazonAdProvider(this.activity, weight, provider);
            }
        } catch (Exception e) {
            // The error is only printed; the entry still becomes null.
            e.printStackTrace();
        }

        return null;
    }
}
