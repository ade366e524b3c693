package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.utils.MediaUtils;

import org.json.JSONObject;

/**
 * One track of a music album: played from its url until downloaded into the sound folder.
 */
public class MusicElement extends StoreElement {
    public String id;
    public String title;
    public String titleFormat;
    public String source;
    public String license;
    public String remoteUrl;
    public String duration;

    public MusicElement(Context context, JSONObject json) {
        super(context);
        id = json.optString("id", null);
        title = json.optString("title", null);
        titleFormat = json.optString("titleFormat", "%s");
        source = json.optString("source", "");
        license = json.optString("license", null);
        // music packs name the file "url", sound effect packs "sourceURL"
        remoteUrl = json.optString("url", json.optString("sourceURL", null));
        duration = json.optString("duration", null);
    }

    /** True while the track is not on the device yet. */
    public boolean isRemote() {
        String path = getLocalPath();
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
        return remoteUrl;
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
