/*
 * Callbacks for touch and item events on a track. They cover raw down, move and up events with the
 * touched position, plus item selection, click, seek and scroll. They also cover clip-level
 * changes: moves within a range, reordering with a seek timestamp, and layout updates carried in
 * TrackItemInfo. Each method receives the View that raised it.
 */
package com.jalralin.track;

import android.view.MotionEvent;
import android.view.View;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.layouts.TrackItemInfo;

import java.util.List;

/**
 * 跟踪触摸事件的回调
 */
public interface TrackTouchListener {
    void onTimeChanged(View view, long currentTimestamp);

    void onItemClick(View itemView);

    void onItemSelect(View itemView, int position);

    void onItemRelease(View itemView);

    void onItemSeek(View itemView, int position, long timestamp);

    void onItemScroll(View itemView, float dx, float dy, int position);

    void onItemScrollEnd(View itemView, float x, float y, int position, boolean scrollEnd);

    void onItemEnabled(View itemView, int position, boolean enabled);

    void onItemUpdated(View itemView, int position, boolean updated);

    void onTouchDown(View itemView, MotionEvent event, int position);

    void onTouchMove(View itemView, MotionEvent event, int position, long currentTimestamp);

    void onTouchUp(View itemView, MotionEvent event, int position);

    void onClipUpdate(View view, VideoClip item, int oldPosition, int newPosition, int rangeStart, int rangeEnd);

    void onClipsReorder(View view, List<VideoClip> items, long seekTimestamp);

    void onLayoutChanged(View view, TrackItemInfo info);
}
