package com.jalralin.instashot.widget;

/**
 * One piece of a clip the user split, as fractions (0..1) of the clip's length.
 */
public class SplitSegment {
    /**
     * Nothing here keeps start below end or within 0..1.
     */
    public float startProgress;
    public float endProgress;

    public SplitSegment(float startProgress, float endProgress) {
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }
}
