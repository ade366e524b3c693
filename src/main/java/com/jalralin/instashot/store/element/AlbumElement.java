/*
 * Builds a music album from a JSON object and fills its track list by calling createElement once
 * for each object in "items". A subclass can override createElement to make other track types
 * while reusing this parsing. The override runs inside this constructor, before the subclass's own
 * field initialisers and constructor body. The album reports source type 5 and, having no folder
 * or source url, no file of its own.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A music album of the store; pinType 0 is pinned on top, 1 not pinned, 2 pinned at the bottom.
 */
public class AlbumElement extends StoreElement {
    public String id;
    public String title;
    public String coverUrl;
    public int pinType;
    public final List<MusicElement> elements = new ArrayList<>();

    public AlbumElement(Context context, JSONObject json) {
        super(context);
        id = json.optString("id", null);
        title = json.optString("title", null);
        coverUrl = json.optString("cover", null);
        // A missing "pinType" means not pinned (1).
        pinType = json.optInt("pinType", 1);
        JSONArray items = json.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    // Elements of "items" that are not JSON objects are skipped. The element type
                    // is whatever createElement returns.
                    elements.add(createElement(context, item));
                }
            }
        }
    }

    /** One entry of "items"; SoundEffectGroup makes its effects here. */
    MusicElement createElement(Context context, JSONObject item) {
        return new MusicElement(context, item);
    }

    @Override
    String getLicenseText(Context context) {
        // A null folder makes StoreElement.getDownloadUrl return null, so the album has no local
        // path.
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
        return null;
    }

    @Override
    public int getSourceType() {
        return 5;
    }

    @Override
    public long getLastUpdate() {
        return 0;
    }
}
