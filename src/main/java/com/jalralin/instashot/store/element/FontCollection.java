/*
 * Parses a font group from store JSON into the fields of FontGroupElement. It adds a SalePage and
 * one FontElement for each object in "fonts". Because fonts is the same list as children, findFont
 * sees every font added here.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A font group as the store config gives it (sourceType 0): its fonts are in "fonts".
 */
public class FontCollection extends FontGroupElement {
    public final List<FontElement> fonts = children;
    public SalePage salePage;

    public FontCollection(Context context, JSONObject json) {
        super(context);
        // groupId falls back to "fontId", then to null.
        groupId = json.optString("groupId", json.optString("fontId", null));
        title = json.optString("title", null);
        activeType = json.optInt("activeType", 0);
        // A SalePage is always made, even without a "salePage" key, since SalePage treats null as
        // an empty object.
        salePage = new SalePage(context, json.optJSONObject("salePage"));
        JSONArray array = json.optJSONArray("fonts");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject font = array.optJSONObject(i);
                if (font != null) {
                    fonts.add(new FontElement(context, font));
                }
            }
        }
    }
}
