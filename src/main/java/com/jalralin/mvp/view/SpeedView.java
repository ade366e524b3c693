/*
 * Binds VideoCutPresenter to the clip cutting panel on top of the single-clip contract. The first
 * group carries speed values, points and segments in both directions. The second serves the trim,
 * cut and split logic with long times and float progress positions, which are both set and read
 * back, plus split lists and flags. The last two calls report errors. Because progress is read
 * back through getters, the panel holds the cursor and split positions between calls.
 */
package com.jalralin.mvp.view;

import java.util.List;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.widget.SplitSegment;
import com.jalralin.mvp.presenter.VideoCutPresenter;

public interface SpeedView extends ISingleClipEditView<VideoCutPresenter> {
    void showSpeedClip(MediaClip clip);
    void showSpeedClipInfo(MediaClip clip);
    void showSpeedPoints(List<Float> points);
    void setSpeedVisible(boolean visible);
    void setSpeedEnabled(boolean enable);
    void setSpeedIndex(int index);
    void setSpeedValue(float value);
    void setSpeedStart(long startTime);
    void setSpeedEnd(long endTime);
    void setSpeedDuration(long duration);
    void setSpeedRange(long startTime, long endTime);
    void resetSpeed();
    void setSpeedMode(int mode);
    void setSpeedMax(float value);
    void setSpeedMin(float value);
    void setSpeedStep(float value);
    float getSpeedValue();
    float getSpeedMax();
    float getSpeedMin();
    int getSpeedMode();
    List<Float> getSpeedPoints();
    List<SplitSegment> getSpeedItems();
    boolean isSpeedEnabled();

    // ---- what the trim, cut and split delegates ask of the clip cutting panel

    void setSpeedTime(long offsetUs, String text);
    void setSpeedPanelVisible(boolean visible);
    void setSpeedInteractive(boolean interactive);
    void setDurationText(String text);
    void setCursorVisible(boolean visible);
    /**
     * Cut and selection ranges take long start and end times, while the positions below take float
     * progress values.
     */
    void setCutRange(long startUs, long endUs);
    void setStartProgress(float progress);
    void setEndProgress(float progress);
    void setIndicatorProgress(float progress);
    float getIndicatorProgress();
    float getStartProgress();
    float getProgress();
    void setProgress(float progress);
    float getSplitProgress();
    void showSplitProgress(float progress);
    List<Float> getSavedSplits();
    List<SplitSegment> getSplitSegments();
    boolean isSplitValid();
    void refreshSplits();
    void setSplitVisible(boolean visible);
    void setSplitsEnabled(boolean enabled);
    void showSplits(List<Float> splits);
    void setChanged(boolean changed);
    void setTrimEnabled(boolean enabled);
    /**
     * Takes a float: a long argument converts without a cast and rounds above 2^24, so 16,777,217
     * arrives as 16,777,216.
     */
    void setPlayTime(float progress);
    void setEditTime(float progress);
    void setEditEndTime(float progress);
    void setSelectionRange(long startUs, long endUs);
    void showClip(MediaClip clip);

    // ---- what VideoCutPresenter asks of the panel

    void showError(int errorCode, String message);
    /**
     * Takes a requestCode ahead of the error code, unlike showError above, which takes only the
     * code and message.
     */
    void showFileNotFoundError(int requestCode, int errorCode, String message);
}
