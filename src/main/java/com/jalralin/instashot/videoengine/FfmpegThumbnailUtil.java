/*
 * Opens one video file through the platform's frame retriever and hands back frames from it,
 * shrunk to fit the size given at open time. setDataSource, or init which passes straight to it,
 * must run first; until then, or after a failed open or release, getFrameAt returns null. Each
 * open replaces the file before it.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Takes frames of one video file, scaled to fit a size, through the platform's
 * {@link MediaMetadataRetriever}.
 */
public class FfmpegThumbnailUtil {
    private MediaMetadataRetriever retriever;
    private int maxWidth;
    private int maxHeight;

    /** Opens {@code path}; 0 on success, a negative code when the file can't be read. */
    public int setDataSource(String path, int maxWidth, int maxHeight, boolean keyFramesOnly) {
        // Freeing the previous retriever first keeps a second open from leaking the first file's
        // one.
        release();
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            return 0;
        } catch (RuntimeException e) {
            // A failed open leaves no retriever behind, so later frame requests return null.
            release();
            return -1;
        }
    }

    public int init(String path, int maxWidth, int maxHeight, boolean keyFramesOnly) {
        return setDataSource(path, maxWidth, maxHeight, keyFramesOnly);
    }

    /** The frame at {@code timeUs}, or null. */
    public Bitmap getFrameAt(long timeUs, boolean closest) {
        if (retriever == null) {
            return null;
        }
        // closest asks for the exact frame nearest the time; otherwise the nearest key frame,
        // which decodes faster.
        Bitmap frame = retriever.getFrameAtTime(timeUs, closest
                ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame == null || maxWidth <= 0 || maxHeight <= 0) {
            return frame;
        }
        // The scale is the smaller fit ratio, capped at 1 so frames only shrink: a 1920x1080 frame
        // in a 480x480 box gives min(0.25, 0.444) = 0.25, so 480x270.
        float scale = Math.min(1f, Math.min(maxWidth / (float) frame.getWidth(), maxHeight / (float) frame.getHeight()));
        if (scale >= 1f) {
            return frame;
        }
        // Math.max keeps each side at least 1 pixel for a very thin frame.
        return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                Math.max(1, Math.round(frame.getHeight() * scale)), true);
    }

    public Bitmap getFrameAtTime(long timeUs, boolean closest) {
        return getFrameAt(timeUs, closest);
    }

    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            retriever = null;
        }
    }
}
