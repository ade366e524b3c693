package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.AudioClipInfo;

/**
 * Volume of a sound over its length: its own volume, faded in and out at its ends.
 */
public class AudioClipHelper {
    /** Length of a fade that is switched on. */
    public static final long FADE_DURATION = 1000000L;

    /** The fade factor (0..1) at {@code time} of a played part {@code duration} long. */
    public static float getVolumeAt(AudioClipInfo clip, long duration, long time) {
        float factor = 1.0f;
        // Inside the fade-in, the factor rises linearly; for example, a fade of 1000000 at time
        // 250000 gives 0.25.
        if (clip.fadeInDuration > 0 && time < clip.fadeInDuration) {
            factor = Math.max(0f, time / (float) clip.fadeInDuration);
        }
        long left = duration - time;
        if (clip.fadeOutDuration > 0 && left < clip.fadeOutDuration) {
            // Where fade-in and fade-out overlap, the lower factor wins. A time past duration
            // makes left negative, which clamps to 0.
            factor = Math.min(factor, Math.max(0f, left / (float) clip.fadeOutDuration));
        }
        return factor;
    }

    public static void setFade(AudioClipInfo clip, boolean fadeIn, boolean fadeOut) {
        // Each fade is capped at half the cut length so the two never overlap; for example, a cut
        // of 1500000 gives fades of 750000.
        long max = clip.getCutDuration() / 2;
        clip.fadeInDuration = fadeIn ? Math.min(FADE_DURATION, max) : 0;
        clip.fadeOutDuration = fadeOut ? Math.min(FADE_DURATION, max) : 0;
    }
}
