/*
 * Binds VideoAudioCutPresenter to a timeline panel on top of MvpBaseView: it shows a MediaClip,
 * takes zoom, scale and offset as floats, position and start and end times as longs, and an int
 * start–end range, and restores from a Bundle.
 */
package com.jalralin.mvp.view;

import android.graphics.Rect;
import android.os.Bundle;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.presenter.VideoAudioCutPresenter;

public interface TimelineView extends MvpBaseView<VideoAudioCutPresenter> {
    void showTimelineClip(MediaClip clip);
    void setTimelineEnabled(boolean isEnable);
    void setTimelineVisible(boolean visible);
    void setTimelineZoom(float zoom);
    void setTimelineScale(float length);
    void setTimelinePosition(long position);
    void setTimelineOffset(float offset);
    void setTimelineStart(long startTime);
    void setTimelineEnd(long endTime);
    void setTimelineRange(int start, int end);
    void restoreTimelineState(Bundle savedInstanceState);

    /** The picked file could not be opened (PlayerHelper's error code). */
    void showClipRect(int errorCode, Rect rect);
}
