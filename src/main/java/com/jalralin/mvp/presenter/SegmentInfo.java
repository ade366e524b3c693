/*
 * Mutable holder pairing a track index with a time value in timeUs.
 */
package com.jalralin.mvp.presenter;

public class SegmentInfo {
    public int trackIndex;
    public long timeUs;
}
