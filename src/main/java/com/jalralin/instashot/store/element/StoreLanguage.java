package com.jalralin.instashot.store.element;

import org.json.JSONObject;

/**
 * The texts of a store page in one language.
 */
public class StoreLanguage {
    public String language;
    public String title;
    public String price;

    public StoreLanguage(JSONObject json) {
        language = json.optString("language", null);
        title = json.optString("title", null);
        price = json.optString("price", null);
    }
}
