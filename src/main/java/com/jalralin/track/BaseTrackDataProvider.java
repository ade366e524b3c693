/*
 * Base ClipSource that answers its timing questions from the shared MediaClipManager. Duration is
 * the total media duration, and a row's length is the start time of the clip at that index.
 * Placement is decided by ClipTimelineUtils.isClipBeyondEnd against that total.
 */
package com.jalralin.track;

import android.content.Context;

import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip;

import unnamed.ClipSource;
import unnamed.ClipTimelineUtils;

/**
 * <pre>
 *     desc   : 轨道数据源提供者
 * </pre>
 */
public abstract class BaseTrackDataProvider implements ClipSource {
    private MediaClipManager clipManager;

    protected BaseTrackDataProvider(Context context) {
        this.clipManager = MediaClipManager.getInstance(context);
    }

    @Override
    public long getDuration() {
        return clipManager.getTotalDuration();
    }

    @Override
    public long getRowLength(int index) {
        // Returns the start time of the clip at this index, not a span.
        return clipManager.getClipStartTime(index);
    }

    @Override
    public boolean canPlaceClip(VideoClip item) {
        long totalDuration = clipManager.getTotalDuration();
        return ClipTimelineUtils.isClipBeyondEnd(item, totalDuration);
    }
}
