/*
 * Implements every TimelineSeekBar.TimelineListener callback as a no-op, so a caller can extend it
 * and override only the events it needs.
 */
package com.jalralin.track.seekbar;

import android.view.View;

public class EmptyTimelineListener implements TimelineSeekBar.TimelineListener {
    @Override
    public void onScrollStarted(View timelineView, int offset, long time) {

    }

    @Override
    public void onScrollProgress(View timelineView, int offset, long time, int durationMs, boolean isDragging) {

    }

    @Override
    public void onScrollEnded(View timelineView, int offset, long time) {

    }

    @Override
    public void onTouchDown(View timelineView, int offset, long time) {

    }

    @Override
    public void onScrolling(View timelineView, int offset, int dx) {

    }
}
