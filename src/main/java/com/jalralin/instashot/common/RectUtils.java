/*
 * Integer centring of a rectangle of a given aspect ratio inside bounds.
 */
package com.jalralin.instashot.common;

import android.graphics.Rect;

/**
 * Rectangle arithmetic.
 */
public class RectUtils {

    /** The largest rectangle of {@code ratio} (width / height) inside {@code bounds}, centred. */
    public static Rect fitAspectRatio(Rect bounds, float ratio) {
        int w = bounds.width();
        int h = bounds.height();
        // A non-positive ratio or empty bounds gives an unchanged copy of bounds.
        if (ratio <= 0 || w <= 0 || h <= 0) {
            return new Rect(bounds);
        }
        // Fit by width first and fall back to height; bounds 1000x500 at ratio 16/9 gives fh 563,
        // which exceeds 500, so fh becomes 500 and fw 889.
        int fw = w;
        int fh = Math.round(w / ratio);
        if (fh > h) {
            fh = h;
            fw = Math.round(h * ratio);
        }
        // Integer division floors the margin, so (1000 - 889) / 2 puts the left edge 55 pixels in.
        int left = bounds.left + (w - fw) / 2;
        int top = bounds.top + (h - fh) / 2;
        return new Rect(left, top, left + fw, top + fh);
    }

    public static Rect fitRatio(Rect bounds, float ratio) {
        return fitAspectRatio(bounds, ratio);
    }
}
