/*
 * Maps a 0–100 slider position to a scale factor and back, with a dead zone from 45 to 55 that
 * means scale 1. Below 45 the scale rises linearly from lowFactor (2/3) to 1. Above 55 it rises
 * from 1 to highFactor at 100. configure sets highFactor to the target scale, or to 1.5 when the
 * target is within 0.01 of 1. getScale and getProgress translate between raw positions and offsets
 * from the centre.
 */
package com.jalralin.utils;

public class ScaleMapper {
    private static final int CENTER = 50;
    private static final float JUMP_OFFSET = 0.02f;
    private static final int LEFT_EXTENT = 45;
    private static final int JUMP_EXTENT = 5;
    private static final int RIGHT_EXTENT = 45;
    // Range of real progress
    private static final int SMALL_RANGE = LEFT_EXTENT;
    private static final int LARGE_RANGE = RIGHT_EXTENT;

    private float lowFactor;
    private float highFactor;
    private float currentScale = 1.0f;
    private float snapScale;

    /**
     * Call this before any mapping, because both factors stay 0 until it runs.
     */
    public void configure(float current, float target) {
        snapScale = target;
        if (Math.abs(snapScale - 1) < 0.01f) {
            highFactor = 1.5f;
        } else {
            highFactor = snapScale;
        }
        lowFactor = 2.0f / 3.0f;
        currentScale = current;
    }

    public float getScale(int progress) {
        return computeScale(progress + CENTER);
    }

    public float computeScale(int progress) {
        float scale = 1;
        if (progress < LEFT_EXTENT) {
            scale = lowFactor + 1.0f * (1.0f - lowFactor) * (progress - 0) / (LEFT_EXTENT - 0);
        } else {
            progress -= CENTER;
            if (Math.abs(progress) > JUMP_EXTENT) {
                progress = progress - JUMP_EXTENT;
                // For example, with highFactor 2 and progress 78, the offset is 28, minus 5 gives
                // 23, and the scale is 1 + 23/45 ≈ 1.51.
                scale = 1 + (highFactor - 1) * progress / LARGE_RANGE;
                // Merge scale
                if (Math.abs(scale - snapScale) < JUMP_OFFSET) {
                    // A result within 0.02 of the target snaps to it exactly, so the slider can
                    // land on the configured scale.
                    scale = snapScale;
                }
            }
        }
        currentScale = scale;
        return scale;
    }

    public int getProgress(float scale) {
        return computeProgress(scale) - CENTER;
    }

    // Always return the real progress after scaling
    public int computeProgress(float scale) {
        int progress;
        if (scale < 0.99f) {
            // Inverts the low segment: scale 5/6 with lowFactor 2/3 gives 45 × (1/6) / (1/3) =
            // 22.5, truncated to 22. Scales below lowFactor give negative positions.
            progress = (int) (SMALL_RANGE * (scale - lowFactor) / (1.0f - lowFactor));
        } else if (scale > 1.01f) {
            // Inverts the high segment, past the dead zone: scale 1.5 with highFactor 2 gives 50 +
            // 5 + 22.5 = 77.5, truncated to 77.
            progress = (int) (CENTER + JUMP_EXTENT + LARGE_RANGE * (scale - 1) / (highFactor - 1));
        } else {
            progress = CENTER;
        }
        return progress;
    }

    public int getDeltaProgress(int progress) {
        // Stretches raw 0..100 to −50..50 and collapses 45..55 to 0. For example, 0 gives −50, 27
        // gives 900 / −45 = −20, 78 gives 23/45 × 50 = 25, and 100 gives 50.
        if (progress < (CENTER - JUMP_EXTENT)) {
            progress = (int) ((0 - CENTER) * (progress - (CENTER - JUMP_EXTENT)) / (float) (0 - (CENTER - JUMP_EXTENT)));
        } else {
            progress -= CENTER;
            if (Math.abs(progress) > JUMP_EXTENT) {
                progress = (int) ((progress - JUMP_EXTENT) / (float) (CENTER - JUMP_EXTENT) * CENTER);
            } else {
                progress = 0;
            }
        }
        return progress;
    }

    public static int toCenteredOffset(int progress) {
        return progress - CENTER;
    }
}
