package com.jalralin.instashot.data;

import android.graphics.Rect;

/**
 * Where the preview shows the picture on the screen; items are laid out against it.
 */
public class DisplayInfo {
    /**
     * Final fixes only the reference: the one shared Rect is written in place, and readers see
     * whatever the last writer set.
     */
    public static final Rect renderRect = new Rect();
}
