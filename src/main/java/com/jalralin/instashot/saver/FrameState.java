package com.jalralin.instashot.saver;

import java.util.Collections;
import java.util.List;

/**
 * Where the encoding of one clip stands. Times given to it are the clip's own (0 = its first
 * frame on the timeline); the processed timestamp is on the whole video's timeline (the clip's
 * offset added). Frames before the start timestamp (a save resumed in the middle of the clip)
 * are not encoded again.
 */
public class FrameState {
    private long startTimestamp;
    private long duration;
    private long offset;
    /**
     * -1 means no frame yet, so a frame at 0 is accepted.
     */
    private long processed = -1;
    private boolean started;

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * Takes a frame at {@code time} as the next one to encode when it lies after the last one and
     * not before the start; false otherwise.
     */
    public boolean reachTimestamp(long time) {
        // Repeated or earlier times are refused, as are times before the resume point.
        if (time < startTimestamp || time <= processed) {
            return false;
        }
        processed = time;
        started = true;
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    /** The clip's whole length is done. */
    public boolean isFinished() {
        // True once a frame at or after the duration has been taken.
        return processed >= duration;
    }

    /** The clip time the decoder should deliver next. */
    public long getNextTimestamp() {
        // For example, processed 33,333 and start 0 give 33,334; before any frame it is the start,
        // or 0.
        return Math.max(processed + 1, startTimestamp);
    }

    public long getProcessedTimestamp() {
        // Before any frame this is the offset itself.
        return offset + Math.max(processed, 0);
    }

    /** Frames still owed before the current one: none, every decoded frame is encoded once. */
    public List<Long> getPendingTimestamps() {
        return Collections.emptyList();
    }

    public boolean shouldSkipEncode() {
        // True until a frame at or after the start has been taken.
        return processed < startTimestamp;
    }
}
