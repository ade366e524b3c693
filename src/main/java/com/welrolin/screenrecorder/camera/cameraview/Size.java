/*
 * An immutable width and height pair for camera preview sizes. Ordering goes by area through
 * compareArea, while equality and hashing use the exact dimensions.
 */
package com.welrolin.screenrecorder.camera.cameraview;

import androidx.annotation.NonNull;

/**
 * Sizes order by area, so 4x6 and 6x4 compare as equal even though equals() tells them apart.
 */
public class Size implements Comparable {

    /**
     * Raw Comparable, so comparing against anything but a Size throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        return compareArea((Size) another);
    }

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Example: 1920x1080 gives 1080x1920; the result equals the original only for a square.
     */
    Size transpose() {
        return new Size(height, width);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof Size) {
            Size another = (Size) o;
            return width == another.width && height == another.height;
        }
        return false;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits before XOR with height, so 2x3 and 3x2 hash differently instead
        // of colliding.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    /**
     * Positive when this size is larger. Example: 1920x1080 against 1280x720 gives 2073600 -
     * 921600 = 1152000.
     */
    public int compareArea(@NonNull Size size) {
        // A plain subtraction of products; very large sizes can overflow int and give the wrong
        // sign.
        return this.width * this.height - size.width * size.height;
    }
}
