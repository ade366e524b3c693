/*
 * Drag and scroll hooks; getDraggedPosition is read as row then column.
 */
package com.jalralin.track;

public interface TrackDragListener {
    void onScrollOffsetChanged(int dx, int dy);

    boolean isScrollable();

    void cancelTouch();

    boolean isIdle();

    void resetTrack();

    int[] getDraggedPosition();
}
