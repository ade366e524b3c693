package com.jalralin.instashot.data;

import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import unnamed.ImageSize;

/**
 * The part of a clip's picture that is kept, as fractions 0..1 of its width and height, and the
 * ratio (width / height, -1 for free) the crop box was held to.
 */
public class CropProperty implements Cloneable {
    @SerializedName("CP_1")
    public float left = 0f;
    @SerializedName("CP_2")
    public float top = 0f;
    @SerializedName("CP_3")
    public float right = 1f;
    @SerializedName("CP_4")
    public float bottom = 1f;
    @SerializedName("CP_5")
    public float cropRatio = -1f;

    /**
     * The comparisons are exact on floats, so an edge moved by even a tiny amount counts as
     * cropped.
     */
    public boolean isCropped() {
        return left != 0f || top != 0f || right != 1f || bottom != 1f;
    }

    public float getCropRatio() {
        return cropRatio;
    }

    /** Width / height of the kept part of a {@code width} x {@code height} picture. */
    public float calculateRatio(int width, int height) {
        float w = (right - left) * width;
        float h = (bottom - top) * height;
        // Only the height is guarded: a zero or inverted height gives 1 instead of a division by
        // zero. For example, left 0, right 0.5, top 0, bottom 1 on 1920 x 1080 gives 960 / 1080,
        // about 0.89.
        return h <= 0 ? 1f : w / h;
    }

    /** The kept part in pixels of a {@code width} x {@code height} picture. */
    public RectF getCropRect(int width, int height) {
        return new RectF(left * width, top * height, right * width, bottom * height);
    }

    public ImageSize getCropSize(int width, int height) {
        // Each side is rounded to the nearest pixel, so 0.333 of 1000 gives 333.
        return new ImageSize(Math.round((right - left) * width), Math.round((bottom - top) * height));
    }

    @Override
    public Object clone() {
        try {
            // All fields are primitive floats, so the shallow copy from Object.clone shares
            // nothing with the source.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
