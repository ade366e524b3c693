package com.jalralin.instashot.videoengine;

import android.graphics.Bitmap;

/**
 * A frame taken from a video and the time (microseconds) it was really taken at.
 */
public class FfmpegThumbnailInfo {
    public Bitmap bitmap;
    /**
     * May differ from the time asked for: it is where the taken frame sits.
     */
    public long realTimeStamp;

    public FfmpegThumbnailInfo(Bitmap bitmap, long realTimeStamp) {
        this.bitmap = bitmap;
        this.realTimeStamp = realTimeStamp;
    }
}
