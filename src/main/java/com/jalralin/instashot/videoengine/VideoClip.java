package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

/**
 * An item placed on a track of the timeline: it starts at {@link #startTime} and plays the part
 * [cutStart, cutEnd] of its source. Times are microseconds. {@link #row} is the track,
 * {@link #column} the place within the track; -1 until the item is placed.
 */
public class VideoClip implements Cloneable {
    @SerializedName("VC_0")
    public int row = -1;
    @SerializedName("VC_1")
    public int column = -1;
    @SerializedName("VC_2")
    public long startTime;
    @SerializedName("VC_3")
    public long cutStart;
    @SerializedName("VC_4")
    public long cutEnd;
    @SerializedName("VC_5")
    public int color;

    public long getStartTime() {
        return startTime;
    }

    /** Length on the timeline. */
    public long getDuration() {
        // Speed is not applied here; a subclass that overrides this, like AudioClipInfo, changes
        // getEndTime too.
        return cutEnd - cutStart;
    }

    public long getEndTime() {
        // Example for an AudioClipInfo: start 2,000,000 with cut 0..6,000,000 at speed 2 ends at
        // 5,000,000.
        return startTime + getDuration();
    }

    /** Takes the place and range of {@code other}. */
    public void copyTimes(VideoClip other) {
        row = other.row;
        column = other.column;
        startTime = other.startTime;
        cutStart = other.cutStart;
        cutEnd = other.cutEnd;
        color = other.color;
    }

    @Override
    public VideoClip clone() throws CloneNotSupportedException {
        // Shallow: a subclass's strings and objects are shared with the copy.
        return (VideoClip) super.clone();
    }
}
