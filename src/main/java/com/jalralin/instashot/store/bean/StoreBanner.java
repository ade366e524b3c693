package com.jalralin.instashot.store.bean;

import org.json.JSONObject;

/**
 * A banner at the top of the sticker store; language lists the codes it is shown for (all when
 * empty).
 */
public class StoreBanner {
    public String id;
    public String imageUrl;
    public String language;

    public StoreBanner(JSONObject json) {
        id = json.optString("id", null);
        imageUrl = json.optString("imageURL", null);
        language = json.optString("language", null);
    }
}
