package com.jalralin.instashot.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jalralin.instashot.videoengine.MediaClipInfo;

import java.util.List;

/**
 * The saved state of the video track: its clips and the values of the whole track.
 */
public class ClipManagerInfo {
    /**
     * These short keys are what the saved text holds, so the Java fields can be renamed freely,
     * but changing a key string stops older saved text from loading into that field.
     */
    @SerializedName("CMI_0")
    public double speed;
    @SerializedName("CMI_1")
    public double aspectRatio;
    @SerializedName("CMI_2")
    public long totalDuration;
    @SerializedName("CMI_3")
    public List<MediaClipInfo> mediaClipInfos;

    public String toJson() {
        return new Gson().toJson(this);
    }

    /** Null for a null or unreadable text. */
    public static ClipManagerInfo fromJson(String json) {
        if (json == null) {
            return null;
        }
        // Gson reports malformed text with runtime exceptions, so catching RuntimeException turns
        // any of them into the documented null result.
        try {
            return new Gson().fromJson(json, ClipManagerInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
