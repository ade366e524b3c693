package com.jalralin.instashot.store.element;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of sound effects from the effects config.
 */
public class SoundEffectGroup extends StoreElement {
    public String id;
    public String title;
    public final List<SoundEffectItem> items = new ArrayList<>();

    public SoundEffectGroup(Context context, JSONObject json) {
        super(context);
        id = json.optString("id", null);
        title = json.optString("title", null);
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    items.add(new SoundEffectItem(context, item));
                }
            }
        }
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
        return null;
    }

    @Override
    public int getSourceType() {
        return 8;
    }

    @Override
    public long getLastUpdate() {
        return 0;
    }
}
