/*
 * Reads one help entry from JSON into public fields. It reports source type 6. Since
 * getLicenseText gives no folder, its download and local paths are null even when sourceUrl is
 * set.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import org.json.JSONObject;

/**
 * One entry of the bundled help list: a title, a text and an optional video or image url.
 */
public class HelpElement extends StoreElement {
    public String id;
    public String title;
    public String content;
    public String sourceUrl;

    public HelpElement(Context context, JSONObject json) {
        super(context);
        if (json == null) {
            // Swapping null for an empty object lets each optString below fall back to its null
            // default instead of throwing. A null argument therefore gives an entry with every
            // field null.
            json = new JSONObject();
        }
        id = json.optString("id", null);
        title = json.optString("title", null);
        content = json.optString("content", null);
        sourceUrl = json.optString("sourceURL", null);
    }

    @Override
    String getLicenseText(Context context) {
        return null;
    }

    @Override
    public String getFontId() {
        return id;
    }

    @Override
    public int getActiveType() {
        return 0;
    }

    @Override
    public String getSourceUrl() {
        // Null when the entry has no "sourceURL".
        return sourceUrl;
    }

    @Override
    public int getSourceType() {
        return 6;
    }

    @Override
    public long getLastUpdate() {
        return 0;
    }
}
