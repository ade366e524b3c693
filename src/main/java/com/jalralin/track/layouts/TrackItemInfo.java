package com.jalralin.track.layouts;

/**
 * What the track panel tells its listener when an item's layout changed (TrackTouchListener's
 * onLayoutChanged).
 */
public class TrackItemInfo {
}
