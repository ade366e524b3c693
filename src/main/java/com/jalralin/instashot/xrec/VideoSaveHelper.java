package com.jalralin.instashot.xrec;

/**
 * Sizes of a saved video.
 */
public class VideoSaveHelper {
    /** Bits given to each pixel of each frame at 30 frames a second. */
    private static final float BITS_PER_PIXEL = 0.1f;

    /** The video bitrate in kbit/s for a {@code width} x {@code height} output. */
    public static int calculateBitrate(int width, int height) {
        // The float math keeps width * height * 30 from overflowing int. 1280x720 gives 2764.8,
        // rounded to 2765 kbit/s. The result is never below 128.
        return Math.max(128, Math.round(width * (float) height * 30 * BITS_PER_PIXEL / 1000f));
    }
}
