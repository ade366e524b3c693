package com.jalralin.instashot.player;

/**
 * A frame the player made ready: its time on the timeline and the surfaces that hold it (the
 * second one during a transition between two clips).
 */
public class FrameInfo {
    /**
     * Microseconds on the timeline, like the player's position.
     */
    private final long timestamp;
    private final SurfaceHolder firstSurfaceHolder;
    /**
     * Null when no transition is under way.
     */
    private final SurfaceHolder secondSurfaceHolder;

    public FrameInfo(long timestamp, SurfaceHolder first, SurfaceHolder second) {
        this.timestamp = timestamp;
        this.firstSurfaceHolder = first;
        this.secondSurfaceHolder = second;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public SurfaceHolder getFirstSurfaceHolder() {
        return firstSurfaceHolder;
    }

    public SurfaceHolder getSecondSurfaceHolder() {
        return secondSurfaceHolder;
    }
}
