package com.cameraideas.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * An animated sticker's frames, decoded from their image files in order.
 */
public class AnimationImage {

    private final List<Bitmap> frames;

    private AnimationImage(List<Bitmap> frames) {
        this.frames = frames;
    }

    /**
     * Decodes every frame path; returns null when there are no paths or a frame can't be decoded.
     */
    public static AnimationImage create(String[] paths) {
        // Null or empty input gives null, not an image with no frames.
        if (paths == null || paths.length == 0) {
            return null;
        }
        List<Bitmap> frames = new ArrayList<>(paths.length);
        for (String path : paths) {
            Bitmap frame = path == null ? null : BitmapFactory.decodeFile(path);
            // A null path or a failed decode fails the whole image. Frames decoded so far are
            // recycled here, because no one else holds them.
            if (frame == null) {
                for (Bitmap decoded : frames) {
                    decoded.recycle();
                }
                return null;
            }
            frames.add(frame);
        }
        return new AnimationImage(frames);
    }

    /** Bytes held by all frames. */
    public int getByteCount() {
        int count = 0;
        for (Bitmap frame : frames) {
            // Frames already recycled count as zero, so the total drops to 0 after release().
            if (!frame.isRecycled()) {
                count += frame.getByteCount();
            }
        }
        return count;
    }

    /** Recycles every frame; the image can't be drawn after this. */
    public void release() {
        for (Bitmap frame : frames) {
            if (!frame.isRecycled()) {
                frame.recycle();
            }
        }
    }
}
