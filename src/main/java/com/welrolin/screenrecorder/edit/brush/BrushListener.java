/*
 * Callbacks that let a host skip redraws and learn when strokes end.
 */
package com.welrolin.screenrecorder.edit.brush;

public interface BrushListener {
    boolean shouldSkipDraw();
    void onBrushFinished();
}
