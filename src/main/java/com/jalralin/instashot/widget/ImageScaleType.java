package com.jalralin.instashot.widget;

/**
 * How ImageScaleMatrix places an image in its view: plain fits, native size at a pivot, fills
 * (crops) at a pivot, and fits only when the image is larger than the view.
 */
public enum ImageScaleType {
    NONE, FIT_XY, FIT_CENTER, FIT_START, FIT_END,
    /**
     * The nine pivot types, and the nine _CROP types below, follow PivotPoint's names and order.
     */
    LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM, CENTER_TOP, CENTER, CENTER_BOTTOM,
    RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM,
    LEFT_TOP_CROP, LEFT_CENTER_CROP, LEFT_BOTTOM_CROP, CENTER_TOP_CROP, CENTER_CROP,
    CENTER_BOTTOM_CROP, RIGHT_TOP_CROP, RIGHT_CENTER_CROP, RIGHT_BOTTOM_CROP,
    START_INSIDE, CENTER_INSIDE, END_INSIDE
}
