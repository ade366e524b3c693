package com.jalralin.instashot.store.element;

import android.content.Context;

import org.json.JSONObject;

/**
 * One sound effect: a track (MusicElement) of a SoundEffectGroup, played from its url until
 * downloaded into the sound folder.
 */
public class SoundEffectItem extends MusicElement {
    public String sourceUrl;

    public SoundEffectItem(Context context, JSONObject json) {
        super(context, json);
        sourceUrl = remoteUrl;
    }

    /** True while the effect is not on the device yet. */
    public boolean isCloud() {
        return isRemote();
    }

    @Override
    public int getSourceType() {
        return 8;
    }
}
