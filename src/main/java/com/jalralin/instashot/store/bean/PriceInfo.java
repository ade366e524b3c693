package com.jalralin.instashot.store.bean;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The texts of a store entry in one language: title, description and the price shown.
 */
public class PriceInfo {
    public String title;
    public String description;
    public String price;

    public PriceInfo(JSONObject json) {
        // A missing key gives null, not an empty string.
        title = json.optString("title", null);
        description = json.optString("description", null);
        price = json.optString("price", null);
    }

    /** Reads {"en": {...}, "de": {...}} into a map by language code. */
    static Map<String, PriceInfo> parseMap(JSONObject json) {
        // A HashMap, so the languages' order is not kept.
        Map<String, PriceInfo> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values that are not objects are skipped; a null json gives an empty map.
                JSONObject value = json.optJSONObject(key);
                if (value != null) {
                    map.put(key, new PriceInfo(value));
                }
            }
        }
        return map;
    }
}
