/*
 * Holds a colour group that has no JSON constructor. Its public fields and colors list are filled
 * after construction. It reports source type 7, and activeType is returned as set.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of solid colours (colorType 0) or gradients (colorType 1) for backgrounds and text.
 */
public class ColorCollection extends StoreElement {
    public String id;
    public String name;
    public int activeType;
    public int colorType;
    public int category;
    public int unlockType;
    public String productId;
    public final List<BackgroundElement> colors = new ArrayList<>();

    public ColorCollection(Context context) {
        super(context);
    }

    @Override
    String getLicenseText(Context context) {
        // With no folder and no source url, getDownloadUrl and every path derived from it are
        // null.
        return null;
    }

    @Override
    public String getFontId() {
        return id;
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
        return 7;
    }

    @Override
    public long getLastUpdate() {
        return 0;
    }
}
