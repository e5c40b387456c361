/*
 * Immutable event that carries a WebView text size, fixed when the event is built.
 */
package com.beldelix.lol3dbook.event;

import android.support.annotation.NonNull;
import android.webkit.WebSettings;

public class FontSizeChangeEvent {
    private final WebSettings.TextSize textSize;

    public FontSizeChangeEvent(@NonNull WebSettings.TextSize textSize) {
        this.textSize = textSize;
    }

    public WebSettings.TextSize getTextSize() {
        return textSize;
    }
}
