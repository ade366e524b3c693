package com.jalralin.instashot.common;

/**
 * Told when the preview the canvas fits in changes its size.
 */
public interface SizeChangeListener {
    void onSizeChanged(ClipManager clipManager, int width, int height);
}
