package com.beldelix.adsprovider.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file bundled in the app's assets.
 */
public class AssetsPropertyReader {
    private Context context = null;

    public AssetsPropertyReader(Context context) {
        this.context = context;
    }

    /**
     * Throws IOException when the asset is missing or cannot be read. The stream is closed in
     * every case.
     */
    public Properties getProperties(String name) throws IOException {
        Properties properties = new Properties();
        InputStream inputStream = context.getAssets().open(name);
        try {
            properties.load(inputStream);
        } finally {
            inputStream.close();
        }
        return properties;
    }
}
