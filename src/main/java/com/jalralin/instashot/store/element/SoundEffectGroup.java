package com.jalralin.instashot.store.element;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of sound effects from the effects config: an album (AlbumElement) whose tracks are
 * sound effects, listed under the effect type.
 */
public class SoundEffectGroup extends AlbumElement {
    public final List<SoundEffectItem> items = new ArrayList<>();

    public SoundEffectGroup(Context context, JSONObject json) {
        super(context, json);
        for (MusicElement element : elements) {
            items.add((SoundEffectItem) element);
        }
    }

    @Override
    MusicElement createElement(Context context, JSONObject item) {
        return new SoundEffectItem(context, item);
    }

    @Override
    public int getSourceType() {
        return 8;
    }
}
