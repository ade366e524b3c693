package com.jalralin.instashot.store.element;

import android.content.Context;

/**
 * Background items carry no font, license or source data, so every accessor returns null or 0.
 * A colour background holds its group id, colour type and colour stops (two equal stops for a
 * solid colour) with the gradient angle.
 */
public class BackgroundElement extends StoreElement {
    public String groupId;
    public int colorType;
    public int[] colors;
    public int angle;

    public BackgroundElement(Context context) {
        super(context);
    }

    public BackgroundElement(Context context, String groupId, int colorType, int[] colors, int angle) {
        super(context);
        this.groupId = groupId;
        this.colorType = colorType;
        this.colors = colors;
        this.angle = angle;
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
