/*
 * Parses one font entry of the store's JSON into public fields and serves them through the
 * StoreElement accessors. Absent string keys become null, absent sourceType and startVersion
 * become -1, and the other numbers and flags become 0 or false. The last update time and the list
 * order come from AppPreferences keyed by fontId, so both need fontId to be set.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.MediaUtils;

import org.json.JSONObject;

public class FontElement extends StoreElement {

    public String fontId;
    public String sourceUrl;
    public String licenseUrl;
    public int type;
    public int activeType;
    public int sourceType;
    public String title;
    public boolean copyright;
    public int startVersion;
    public String fontName;
    public SalePage salePage;

    public FontElement(Context context, JSONObject jsonObject) {
        super(context);

        // The -1 default keeps a missing sourceType apart from a real source type of 0.
        sourceType = jsonObject.optInt("sourceType", -1);
        type = jsonObject.optInt("type", 0);
        activeType = jsonObject.optInt("activeType", 0);
        startVersion = jsonObject.optInt("startVersion", -1);
        copyright = jsonObject.optBoolean("copyright", false);
        fontId = jsonObject.optString("fontId", null);
        title = jsonObject.optString("title", null);
        fontName = jsonObject.optString("fontName", null);
        sourceUrl = jsonObject.optString("sourceURL", null);
        licenseUrl = jsonObject.optString("licenseURL", null);
        // A SalePage is built even when "salePage" is absent, in which case optJSONObject passes
        // it null.
        salePage = new SalePage(context, jsonObject.optJSONObject("salePage"));
    }

    @Override
    String getLicenseText(Context context) {
        return MediaUtils.getFontDir(context);
    }

    @Override
    public String getFontId() {
        return fontId;
    }

    @Override
    public int getActiveType() {
        return activeType;
    }

    @Override
    public String getSourceUrl() {
        return sourceUrl;
    }

    @Override
    public int getSourceType() {
        return sourceType;
    }

    @Override
    public long getLastUpdate() {
        return AppPreferences.getLastUpdateTime(context, fontId);
    }

    /** The order the font store gave it (AppPreferences.setFontOrder), 0 when none was given. */
    @Override
    public int getOrder() {
        return AppPreferences.getPreferences(context).getInt("fontOrder_" + fontId, 0);
    }

    @Override
    public String getDownloadUrl() {
        // Type 1 fonts download straight from their sourceURL; every other type uses the base
        // class download URL.
        if (type == 1) {
            return sourceUrl;
        }

        return super.getDownloadUrl();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FontElement)) return false;

        FontElement that = (FontElement) o;
        // TextUtils.equals treats two nulls as equal, so two fonts with null ids and null URLs are
        // equal.
        return TextUtils.equals(fontId, that.fontId) && TextUtils.equals(sourceUrl, that.sourceUrl);
    }

    @Override
    public int hashCode() {
        // The hash uses sourceUrl alone, which stays consistent with equals because equal fonts
        // share sourceUrl; a null sourceUrl hashes to 0.
        return sourceUrl == null ? 0 : sourceUrl.hashCode();
    }
}
