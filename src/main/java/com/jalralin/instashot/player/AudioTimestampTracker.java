/*
 * Turns an AudioTrack's hardware timestamps into a small state machine that decides how often to
 * query them and whether the results can be trusted. Callers call pollTimestamp repeatedly with
 * the current system time. It skips queries until the current state's refresh interval has passed,
 * then asks the nested poller for a timestamp and moves between the initializing, timestamp,
 * advancing, no-timestamp and paused (error) states. The poller extends frame counts that wrap at
 * 32 bits. Before KitKat no poller exists, so the state stays no-timestamp and the getters return
 * sentinels.
 */
package com.jalralin.instashot.player;

import android.annotation.TargetApi;
import android.media.AudioTimestamp;
import android.media.AudioTrack;

import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.VersionUtils;

public final class AudioTimestampTracker {
    /**
     * Returned by getPlaybackTimeUs when there is no poller.
     */
    private static final long MACHINE_TIME_UNSET = -9223372036854775807L;
    private static final int STATE_INITIALIZING = 0;
    private static final int STATE_TIMESTAMP = 1;
    private static final int STATE_TIMESTAMP_ADVANCING = 2;
    private static final int STATE_NO_TIMESTAMP = 3;
    private static final int STATE_ERROR = 4;
    private static final long SLOW_TIMESTAMP_ADVANCE_PERIOD_US = 500000L;
    private static final long NO_TIMESTAMP_ADVANCE_PERIOD_US = 10000000L;
    /**
     * Five milliseconds, used while initializing and right after the first timestamp so that the
     * early checks respond quickly.
     */
    private static final long STARTUP_REFRESH_PERIOD_US = 5000L;

    /**
     * Null only before KitKat; every method checks it before use.
     */
    @Nullable
    private final AudioTimestampPoller timestampPoller;

    /**
     * One of the STATE_* constants, changed only through setState so that the refresh interval
     * always matches it.
     */
    private int state;
    /**
     * Microsecond system time when initializing began; timestamps taken before it are treated as
     * stale.
     */
    private long startTimeUs;
    private long refreshTimestampIntervalUs;
    private long lastTimestampSampleTimeUs;
    /**
     * Extended frame position of the first accepted timestamp, or -1 before one; advancing is
     * detected by passing it.
     */
    private long lastFramePosition;

    public AudioTimestampTracker(AudioTrack audioTrack) {
        if (VersionUtils.isKitKatOrLater()) {
            timestampPoller = new AudioTimestampPoller(audioTrack);
            reset();
        } else {
            timestampPoller = null;
            setState(STATE_NO_TIMESTAMP);
        }
    }

    /**
     * Attempts to poll a new timestamp. Returns true if a timestamp was obtained, and false
     * otherwise.
     *
     * @param systemTimeUs The current system time, in microseconds.
     */
    public boolean pollTimestamp(long systemTimeUs) {
        // Throttles queries: in the advancing state with the last sample at 1,000,000 us, calls
        // before 11,000,000 us return false without querying. Reset sets the last sample time to
        // zero, so the next poll normally queries at once.
        if (timestampPoller == null || systemTimeUs - lastTimestampSampleTimeUs < refreshTimestampIntervalUs) {
            return false;
        }
        lastTimestampSampleTimeUs = systemTimeUs;
        boolean hasTimestamp = timestampPoller.refresh();
        switch(state) {
            case STATE_INITIALIZING:
                if (hasTimestamp) {
                    // A timestamp taken before initializing began is reported as absent.
                    if (timestampPoller.getTimeUs() >= startTimeUs) {
                        lastFramePosition = timestampPoller.getFramePosition();
                        setState(STATE_TIMESTAMP);
                    } else {
                        hasTimestamp = false;
                    }
                } else if (systemTimeUs - startTimeUs > 500000) {
                    setState(STATE_NO_TIMESTAMP);
                }
                break;
            case STATE_TIMESTAMP:
                if (hasTimestamp) {
                    // Advancing is declared only once the frame position has moved past the one
                    // recorded on entry.
                    if (timestampPoller.getFramePosition() > lastFramePosition) {
                        setState(STATE_TIMESTAMP_ADVANCING);
                    }
                } else {
                    reset();
                }
                break;
            case STATE_TIMESTAMP_ADVANCING:
                if (!hasTimestamp) {
                    reset();
                }
                break;
            case STATE_NO_TIMESTAMP:
                // A timestamp appearing restarts the initial checks rather than being trusted at
                // once.
                if (hasTimestamp) {
                    reset();
                }
                break;
            // While paused, queries still run and their result is returned, but the state stays
            // the same.
            case STATE_ERROR:
                break;
            default:
                throw new IllegalStateException();
        }
        return hasTimestamp;
    }

    /**
     * Only resume or reset leave this state.
     */
    public void pause() {
        setState(STATE_ERROR);
    }

    public void resume() {
        if (state == STATE_ERROR) {
            reset();
        }
    }

    /** Whether the timestamp retrieved in the last {@link #pollTimestamp} call is valid. */
    public boolean hasTimestamp() {
        return state == STATE_TIMESTAMP || state == STATE_TIMESTAMP_ADVANCING;
    }

    public boolean isPlaying() {
        return state == STATE_TIMESTAMP_ADVANCING;
    }

    /**
     * Does nothing without a poller, so a pre-KitKat tracker stays in no-timestamp.
     */
    public void reset() {
        if (timestampPoller != null) {
            setState(STATE_INITIALIZING);
        }
    }

    /**
     * Microsecond time at which the last successful refresh was taken; meaningful only while
     * hasTimestamp is true.
     */
    public long getPlaybackTimeUs() {
        return timestampPoller != null ? timestampPoller.getTimeUs() : MACHINE_TIME_UNSET;
    }

    /**
     * Returns the wrap-extended frame count, not a duration, or -1 without a poller.
     */
    public long getFramePositionUs() {
        return timestampPoller != null ? timestampPoller.getFramePosition() : -1;
    }

    /**
     * Each state sets its refresh interval; entering initializing also restarts the clock and
     * clears the sample time and frame position.
     */
    private void setState(int state) {
        this.state = state;
        switch(state) {
            case STATE_INITIALIZING:
                startTimeUs = System.nanoTime() / 1000;
                lastTimestampSampleTimeUs = 0;
                lastFramePosition = -1;
                refreshTimestampIntervalUs = STARTUP_REFRESH_PERIOD_US;
                break;
            case STATE_TIMESTAMP:
                refreshTimestampIntervalUs = STARTUP_REFRESH_PERIOD_US;
                break;
            case STATE_TIMESTAMP_ADVANCING:
            case STATE_NO_TIMESTAMP:
                refreshTimestampIntervalUs = NO_TIMESTAMP_ADVANCE_PERIOD_US;
                break;
            case STATE_ERROR:
                refreshTimestampIntervalUs = SLOW_TIMESTAMP_ADVANCE_PERIOD_US;
                break;
            default:
                throw new IllegalStateException();
        }
    }

    @TargetApi(19)
    private static final class AudioTimestampPoller {
        private final AudioTrack audioTrack;
        /**
         * Reused for every query; it holds valid data only after a refresh returns true.
         */
        private final AudioTimestamp timestamp;
        private long lastRawPosition;
        private long wrapCount;
        private long extendedPosition;

        public AudioTimestampPoller(AudioTrack audioTrack) {
            this.audioTrack = audioTrack;
            timestamp = new AudioTimestamp();
        }

        /**
         * Refreshes the last used timestamp.
         *
         * @return Whether a timestamp has been obtained. The timestamp is only updated if return value is
         *     true.
         */
        public boolean refresh() {
            boolean updated = audioTrack.getTimestamp(timestamp);
            if (updated) {
                long rawPosition = timestamp.framePosition;
                // Example: last raw position 4,294,967,000, new raw 100 gives wrapCount 1 and an
                // extended position of 100 + 4,294,967,296.
                if (lastRawPosition > rawPosition) {
                    // The value must have wrapped around.
                    wrapCount++;
                }
                lastRawPosition = rawPosition;
                extendedPosition = rawPosition + (wrapCount << 32);
            }
            return updated;
        }

        public long getTimeUs() {
            return timestamp.nanoTime / 1000;
        }

        public long getFramePosition() {
            return extendedPosition;
        }
    }
}
