/*
 * Holds the fonts of a group in children and finds one by id. The group reports source type 0 and,
 * with a null folder and source url, has no file of its own.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A store entry holding several fonts.
 */
public class FontGroupElement extends StoreElement {
    public String groupId;
    public String title;
    public int activeType;
    /**
     * children is final and is filled by subclasses. FontCollection also exposes it as fonts.
     */
    public final List<FontElement> children = new ArrayList<>();

    public FontGroupElement(Context context) {
        super(context);
    }

    public FontElement findFont(String fontId) {
        for (FontElement font : children) {
            // TextUtils.equals counts two nulls as equal, so a null fontId matches the first child
            // whose id is null.
            if (TextUtils.equals(font.getFontId(), fontId)) {
                return font;
            }
        }
        // Null when the list is empty or no child matches.
        return null;
    }

    @Override
    String getLicenseText(Context context) {
        return null;
    }

    @Override
    public String getFontId() {
        return groupId;
    }

    @Override
    public int getActiveType() {
        return activeType;
    }

    @Override
    public String getSourceUrl() {
        return null;
    }

    @Override
    public int getSourceType() {
        return 0;
    }

    @Override
    public long getLastUpdate() {
        return 0;
    }
}
