/*
 * Keeps the web text size in shared preferences under one key and shares it over an Otto bus.
 * Saving writes the enum name synchronously with commit and then posts a FontSizeChangeEvent. The
 * producer hands the stored size to each new subscriber.
 */
package com.beldelix.lol3dbook.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.beldelix.lol3dbook.event.FontSizeChangeEvent;

/**
 * Stores preferences using android shared preferences
 */
public class PrefStorage {
    private static final String TAG = PrefStorage.class.getSimpleName();

    private static final String VALUE_WEB_FONT_SIZE = "webFontSize";

    private final Bus bus;
    private final SharedPreferences preferences;

    public PrefStorage(Bus bus, SharedPreferences sharedPrefs) {
        this.bus = bus;
        this.preferences = sharedPrefs;
        // Registering lets the bus call the producer for subscribers that join later.
        bus.register(this);
    }

    @SuppressLint("CommitPrefEdits")
    public void saveWebFontSize(WebSettings.TextSize fontSize) {
        preferences.edit().putString(VALUE_WEB_FONT_SIZE, fontSize.name()).commit();
        bus.post(new FontSizeChangeEvent(fontSize));
    }

    public WebSettings.TextSize getWebFontSize() {
        // The value is stored as the enum name, and NORMAL is used when nothing has been saved
        // yet.
        String name = preferences.getString(VALUE_WEB_FONT_SIZE, WebSettings.TextSize.NORMAL.name());
        return WebSettings.TextSize.valueOf(name);
    }

    @Produce
    public FontSizeChangeEvent produceWebFontSizeEvent() {
        return new FontSizeChangeEvent(getWebFontSize());
    }
}
