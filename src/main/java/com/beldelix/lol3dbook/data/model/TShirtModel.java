package com.beldelix.lol3dbook.data.model;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * T-shirt shop links per champion, read once from champions_merchandise_urls.json: a JSON object
 * from scene name to shop URL. A missing or unreadable file leaves no T-shirts.
 */
public class TShirtModel {
    private final HashMap<String, String> championUrls = new HashMap<String, String>();

    public TShirtModel(File jsonFile) {
        try {
            FileInputStream fis = new FileInputStream(jsonFile);
            String json;
            try {
                json = new String(ByteStreams.toByteArray(fis), "UTF-8");
            } finally {
                fis.close();
            }
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String scene = keys.next();
                championUrls.put(scene, obj.getString(scene));
            }
        } catch (Exception e) {
            // Nothing is kept from a file that cannot be read or parsed.
            championUrls.clear();
            e.printStackTrace();
        }
    }

    public boolean isAvailable(String sceneName) {
        return getChampionUrl(sceneName) != null;
    }

    /**
     * Returns null when the champion has no shop URL.
     */
    public String getChampionUrl(String sceneName) {
        return championUrls.get(sceneName);
    }
}
