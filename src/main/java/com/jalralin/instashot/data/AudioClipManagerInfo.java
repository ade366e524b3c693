/*
 * Serialises a list of audio clips to and from JSON with Gson, so the audio track can be stored as
 * text.
 */
package com.jalralin.instashot.data;

import android.util.Log;

import com.jalralin.instashot.videoengine.AudioClip;
import com.google.gson.Gson;

import java.util.List;

public class AudioClipManagerInfo {

    public List<AudioClip> audioClips;

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Logs the raw input and returns null on any parse failure, so callers must handle null.
     */
    public static AudioClipManagerInfo fromJson(String jsonString) {
        Gson gson = new Gson();
        try {
            Log.e("AudioClipManagerInfo", "MediaClipManagerInfo=" + jsonString);
            return gson.fromJson(jsonString, AudioClipManagerInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
