package com.jalralin.instashot.videoengine;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A sound placed on the timeline: the file {@link #path} of length {@link #duration}, of which
 * [cutStart, cutEnd] plays from {@link #startTime} on; [sourceStart, sourceEnd] bounds the
 * trim. Times are microseconds.
 */
public class AudioClipInfo extends VideoClip {
    /**
     * These short keys are what saved JSON holds; renaming a key makes older saves lose that
     * value.
     */
    @SerializedName("ACI_0")
    public String path;
    @SerializedName("ACI_1")
    public String name;
    /** Length of the whole file. */
    @SerializedName("ACI_2")
    public long duration;
    @SerializedName("ACI_3")
    public long sourceStart;
    @SerializedName("ACI_4")
    public long sourceEnd;
    @SerializedName("ACI_5")
    public float volume = 1.0f;
    @SerializedName("ACI_6")
    public float speed = 1.0f;
    @SerializedName("ACI_7")
    public long fadeInDuration;
    @SerializedName("ACI_8")
    public long fadeOutDuration;
    @SerializedName("ACI_9")
    public float leftVolume = 1.0f;
    @SerializedName("ACI_10")
    public float rightVolume = 1.0f;
    /** A recording's sequence name. */
    @SerializedName("ACI_11")
    public String index;
    @SerializedName("ACI_12")
    public long fileDuration;
    /**
     * Transient: Gson neither writes nor reads these, and copyFrom leaves them as they were.
     */
    public transient int clipIndex;
    public transient int width;
    public transient int height;

    public AudioClipInfo() {
    }

    /** A copy of {@code other}; null gives an empty clip. */
    public AudioClipInfo(AudioClipInfo other) {
        if (other != null) {
            copyFrom(other);
        }
    }

    /**
     * other must not be null. Strings are shared, and place and range come through copyTimes.
     */
    public void copyFrom(AudioClipInfo other) {
        copyTimes(other);
        path = other.path;
        name = other.name;
        duration = other.duration;
        sourceStart = other.sourceStart;
        sourceEnd = other.sourceEnd;
        volume = other.volume;
        speed = other.speed;
        fadeInDuration = other.fadeInDuration;
        fadeOutDuration = other.fadeOutDuration;
        leftVolume = other.leftVolume;
        rightVolume = other.rightVolume;
        index = other.index;
        fileDuration = other.fileDuration;
    }

    /** Length of the played part of the file, before speed. */
    public long getCutDuration() {
        return cutEnd - cutStart;
    }

    public long getClipDuration() {
        return getDuration();
    }

    /** Length on the timeline: the played part at the clip's speed. */
    @Override
    public long getDuration() {
        // Example: cut 1,000,000..7,000,000 at speed 2 lasts 3,000,000 on the timeline.
        return (long) ((cutEnd - cutStart) / (double) speed);
    }

    public long getDurationUs() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public boolean isFadeInEnabled() {
        return fadeInDuration > 0;
    }

    public boolean isFadeOutEnabled() {
        return fadeOutDuration > 0;
    }

    /** The sound as the player takes it. */
    public com.jalralin.instashot.player.VideoClipProperty getAudioClipProperty() {
        com.jalralin.instashot.player.VideoClipProperty p = new com.jalralin.instashot.player.VideoClipProperty();
        // The player gets the played part [cutStart, cutEnd], not sourceStart/sourceEnd; mData
        // carries this clip along.
        p.startTime = cutStart;
        p.endTime = cutEnd;
        p.speed = speed;
        p.volume = volume;
        p.path = path;
        p.mData = this;
        return p;
    }

    public static AudioClipInfo fromString(String json) {
        // Null gives null rather than a parse error; keys absent from the JSON keep their field
        // defaults.
        return json == null ? null : new Gson().fromJson(json, AudioClipInfo.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
