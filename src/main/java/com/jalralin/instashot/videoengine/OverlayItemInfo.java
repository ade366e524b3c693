package com.jalralin.instashot.videoengine;

import unnamed.ClipInfo;

/**
 * A picture laid over the saved video: the image file ({@link #path}), where it sits
 * ({@link #matrix}), when it shows (microseconds), how many frames an animated one has, and
 * its animation.
 */
public class OverlayItemInfo {
    public String path;
    public float[] matrix;
    public long startTime;
    public long endTime;
    /**
     * One frame unless set: a still picture.
     */
    public int frameCount = 1;
    public ClipInfo clipInfo;
}
