package com.jalralin.instashot.common;

/**
 * Maps between a time inside a range [start, end] (microseconds) and its place in the range
 * as a fraction, 0 at start and 1 at end.
 */
public class ClipTimeMapper {

    /** The time at {@code progress} of the range; progress is kept within 0..1. */
    public static long progressToTime(long start, long end, float progress) {
        float p = Math.max(0f, Math.min(1f, progress));
        return start + (long) ((end - start) * (double) p);
    }

    /** The fraction of the range at {@code timeUs}, within 0..1; 0 for an empty range. */
    public static float timeToProgress(long timeUs, long start, long end) {
        if (end <= start) {
            return 0f;
        }
        float p = (float) ((timeUs - start) / (double) (end - start));
        return Math.max(0f, Math.min(1f, p));
    }
}
