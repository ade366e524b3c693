/*
 * Stores the project's audio clips as a JSON array string and rebuilds them as an
 * AudioClipManagerInfo. Gson creates each AudioClip through its constructor, given null.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.instashot.data.AudioClipManagerInfo;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AudioClipConfig extends BaseProfileConfig {

    public AudioClipConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context ctx) {
        super.createGson(ctx);
        return gsonBuilder.registerTypeAdapter(AudioClip.class,
            new BaseInstanceCreator<AudioClip>(ctx) {
                @Override
                public AudioClip createInstance(Type type) {
                    return new AudioClip(null);
                }
            })
            .create();
    }

    /**
     * Does nothing; VideoProjectProfile.upgrade calls it alongside the other sections.
     */
    public void upgrade(BaseProjectProfile profile, int oldVersion, int currentVersion) {
    }

    /**
     * Always returns a holder. If parsing fails, the error is printed and audioClips keeps
     * whatever a new AudioClipManagerInfo starts with.
     */
    public AudioClipManagerInfo toAudioData() {
        AudioClipManagerInfo clipData = new AudioClipManagerInfo();
        try {
            clipData.audioClips = gson.fromJson(configJson, new TypeToken<List<AudioClip>>() {}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return clipData;
    }
}
