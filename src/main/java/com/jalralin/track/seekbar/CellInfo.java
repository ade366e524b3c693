/*
 * Holds the data for one timeline thumbnail cell: its source path, time span, size, rotation,
 * scale, volume and display state. calcPixelOffset and getVisibleRect derive layout values from
 * these fields. equals treats two cells as the same when their float fields differ by at most
 * 0.05.
 */
package com.jalralin.track.seekbar;

import android.graphics.RectF;
import android.text.TextUtils;

/**
 * MediaClip部分信息
 * 用于生成Timeline RecyclerView Item
 */

public class CellInfo {
    public String path;
    /**
     * Start time of the cell's span; bindThumbnail asks for frames from accOffset to accOffset +
     * duration.
     */
    public long accOffset;
    public long duration;
    public float width;
    public float height;
    //片段速度
    public float speed = 1;
    public float scale;
    public int rotation;
    public int layer;
    public int clipIndex;
    public float volume = -1;
    public boolean fastSeek;
    public float trimOffset;
    /** Time of the clip the cell's frame is taken from. */
    public long timestamp;
    /** Identity of the cell, and its look: width over height and opacity. */
    public int id;
    public float ratio;
    public float alpha = 1f;
    /** Its frame is shown (set when the thumbnail arrives). */
    public boolean loaded;

    /**
     * Half the width minus offset, kept within 0..width: with width 64, offset 10 gives 22, offset
     * 40 gives 0 and offset -40 gives 64.
     */
    private float clampOffset(int offset) {
        return Math.min(width, Math.max(width / 2 - offset, 0));
    }

    /**
     * An empty path gives 0. Otherwise the result is duration divided by speed, plus the clamped
     * offset times one million over pixelPerSecond; a clamped 22 at 20 per second adds 1,100,000.
     */
    public float calcPixelOffset(float pixelPerSecond, int offset) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        } else {
            return duration / speed + clampOffset(offset) * (1000f * 1000f) / pixelPerSecond;
        }
    }

    /**
     * A null result stands for no trim; otherwise the rect keeps the left part, width - trimOffset
     * wide.
     */
    public RectF getVisibleRect() {
        if (trimOffset <= 0)
            return null;
        else
            return new RectF(0, 0, width - trimOffset, height);
    }

    public boolean isPathEmpty() {
        return TextUtils.isEmpty(path);
    }

    /**
     * id, ratio, alpha, timestamp, loaded and clipIndex are also left out, so cells that differ
     * only in those compare equal; a speed of 1.0 and 1.04 match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CellInfo)) return false;

        CellInfo info = (CellInfo) o;

        //accOffset is not compared
        return TextUtils.equals(path, info.path)
                && duration == info.duration
                && layer == info.layer
                && fastSeek == info.fastSeek
                && rotation == info.rotation
                && Math.abs(speed - info.speed) <= 0.05f
                && Math.abs(scale - info.scale) <= 0.05f
                && Math.abs(width - info.width) <= 0.05f
                && Math.abs(volume - info.volume) <= 0.05f
                && Math.abs(height - info.height) <= 0.05f
                && Math.abs(trimOffset - info.trimOffset) <= 0.05f;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
