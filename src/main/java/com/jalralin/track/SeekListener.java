/*
 * Callback for a seek to a position and timestamp, with a changed flag.
 */
package com.jalralin.track;

public interface SeekListener {
    void onSeek(int position, long timestamp, boolean changed);
}
