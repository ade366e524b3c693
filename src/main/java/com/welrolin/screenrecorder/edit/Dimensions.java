/*
 * Immutable width and height pair with value equality and a "WxH" string form.
 */
package com.welrolin.screenrecorder.edit;

public final class Dimensions {

    private final int width;
    private final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof Dimensions) {
            Dimensions another = (Dimensions) o;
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
        // Swaps the 16-bit halves of width and XORs in height; for width 1 and height 2 that is
        // 65536^2 = 65538.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }
}
