package com.jalralin.instashot.player;

/**
 * What the player needs to play one clip: the part of the file, its speed and volume, and the
 * clip itself in {@link #mData}.
 */
public class VideoClipProperty {
    /**
     * The player measures the timeline length as (endTime - startTime) / speed, in microseconds.
     */
    public long startTime;
    public long endTime;
    public float speed = 1.0f;
    public float volume = 1.0f;
    public String path;
    public boolean isImage;
    public Object mData;

    public VideoClipProperty copy() {
        VideoClipProperty p = new VideoClipProperty();
        p.startTime = startTime;
        p.endTime = endTime;
        p.speed = speed;
        p.volume = volume;
        p.path = path;
        p.isImage = isImage;
        // mData is shared, not copied, so a copy still matches its sound by identity.
        p.mData = mData;
        return p;
    }
}
