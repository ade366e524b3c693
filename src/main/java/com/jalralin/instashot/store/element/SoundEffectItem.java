package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.utils.MediaUtils;

import org.json.JSONObject;

/**
 * One sound effect: played from its url until downloaded into the sound folder.
 */
public class SoundEffectItem extends StoreElement {
    public String id;
    public String title;
    public String sourceUrl;

    public SoundEffectItem(Context context, JSONObject json) {
        super(context);
        id = json.optString("id", null);
        title = json.optString("title", null);
        sourceUrl = json.optString("sourceURL", null);
    }

    /** True while the effect is not on the device yet. */
    public boolean isCloud() {
        String path = getFilePath();
        return path == null || !new java.io.File(path).exists();
    }

    @Override
    String getLicenseText(Context context) {
        return MediaUtils.getSoundDir(context);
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
        return sourceUrl;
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
