package com.jalralin.track.layouts;

/**
 * What the track panel tells its listener when an item's layout changed (TrackTouchListener's
 * onLayoutChanged).
 */
public class TrackItemInfo {
    public int dx, dy;
    public int itemCount;
    /**
     * The completely visible positions leave out items that are only partly shown.
     */
    public int firstVisiblePosition, firstCompletelyVisiblePosition;
    public int lastVisiblePosition, lastCompletelyVisiblePosition;
}
