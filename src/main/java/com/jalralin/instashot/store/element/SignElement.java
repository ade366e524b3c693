/*
 * Reads a font-store banner row from JSON: its id, banner url and per-language titles. It reports
 * source type -1, which is not among the categories listed in StoreElement.getType. With no folder
 * or source url, it has no local file.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

/**
 * A banner row of the font store: an image and a title per language.
 */
public class SignElement extends StoreElement {
    public String signId;
    public String bannerUrl;
    public List<StoreLanguage> languages;

    public SignElement(Context context, JSONObject json) {
        super(context);
        signId = json.optString("id", null);
        bannerUrl = json.optString("bannerURL", null);
        // A missing "languages" array gives an empty list, not null.
        languages = StoreLanguageHelper.parse(json.optJSONArray("languages"));
    }

    @Override
    String getLicenseText(Context context) {
        return null;
    }

    @Override
    public String getFontId() {
        return signId;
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
        return -1;
    }

    @Override
    public long getLastUpdate() {
        return 0;
    }
}
