package com.jalralin.instashot.store.element;

import android.content.Context;

/**
 * Background items carry no font, license or source data, so every accessor returns null or 0.
 */
public class BackgroundElement extends StoreElement {

    public BackgroundElement(Context context) {
        super(context);
    }

    @Override
    String getLicenseText(Context context) {
        return null;
    }

    @Override
    public String getFontId() {
        return null;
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
        return 0;
    }

    @Override
    public long getLastUpdate() {
        return 0;
    }
}
