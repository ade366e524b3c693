/*
 * Derives a half-transparent fill and a fixed grey stroke from one clip colour.
 */
package com.jalralin.track.layouts;

import android.graphics.Color;

class TrackColors {
    int color, fillColor, strokeColor;

    public void setColor(int color) {
        this.color = color;
        this.strokeColor = Color.parseColor("#80808080");
        // Keeps the RGB bits and forces alpha 0x80, so 0xFF112233 gives #80112233.
        this.fillColor = Color.parseColor(String.format("#80%06X", (0xFFFFFF & color)));
    }
}
