package com.jalralin.instashot.common;

import com.google.gson.Gson;
import com.jalralin.instashot.videoengine.MediaClipInfo;

/**
 * A clip of the video track while it is edited: a {@link MediaClipInfo} with the edits that
 * keep its times consistent (trim, speed, split, reset).
 */
public class MediaClip extends MediaClipInfo {

    public MediaClip() {
    }

    public MediaClip(MediaClipInfo info) {
        if (info != null) {
            copyFrom(info);
        }
    }

    /** Restores the values of a snapshot made by {@link #getSnapshot()}. */
    public void restore(String snapshot) {
        if (snapshot != null) {
            copyFrom(new Gson().fromJson(snapshot, MediaClipInfo.class));
        }
    }

    /** A plain copy of the clip's values, for saving or for undoing an edit. */
    public MediaClipInfo toClipInfo() {
        MediaClipInfo info = new MediaClipInfo();
        info.copyFrom(this);
        return info;
    }

    public MediaClipInfo getClipInfo() {
        return toClipInfo();
    }

    public MediaClipInfo createClipInfo() {
        return toClipInfo();
    }

    public void applyInfo(MediaClipInfo info) {
        copyFrom(info);
    }

    public MediaClip copy() {
        return new MediaClip(this);
    }

    public MediaClip duplicate() {
        return new MediaClip(this);
    }

    /**
     * Trims the clip to [start, end] of its file. Refused (false) when the range is empty or
     * lies outside the file; a photo has no end, it lasts as long as it is set to.
     */
    public boolean trim(long start, long end) {
        if (end <= start || start < cutStart || (!isImage() && cutEnd > cutStart && end > cutEnd)) {
            return false;
        }
        startTime = start;
        endTime = end;
        return true;
    }

    /** Moves the trim start, keeping it before the end. */
    public void updateCutStart(long start) {
        startTime = Math.max(cutStart, Math.min(start, endTime));
    }

    /** Moves the trim end, keeping it after the start. */
    public void updateCutEnd(long end) {
        endTime = Math.max(startTime, cutEnd > cutStart ? Math.min(end, cutEnd) : end);
    }

    /** The trim handles range over the whole file again. */
    public void resetCut() {
        cutStart = getOriginalStart();
        cutEnd = getOriginalEnd();
    }

    /** Selects the whole of the handles' range. */
    public void resetCutRange() {
        startTime = cutStart;
        endTime = cutEnd;
    }

    /**
     * Takes the canvas ratio the clip list hands every clip (MediaClipManager keeps the canvas
     * ratio under the name speed); its playback speed stays.
     */
    public void applySpeed(double ratio) {
        setRatio(ratio);
    }

    /** Undoes the clip's own edits of speed, volume and frame; the trim stays. */
    public void reset() {
        speed = 1.0f;
        volume = 1.0f;
        rotation = 0;
        resetMatrix();
    }

    /** Takes the background of {@code defaults}. */
    public void applyDefaults(MediaClipInfo defaults) {
        if (defaults != null) {
            backgroundColor = defaults.getBackgroundColor();
            backgroundMode = defaults.getBackgroundMode();
            backgroundPath = defaults.getBackgroundPath();
            backgroundBlur = defaults.getBackgroundBlur();
        }
    }

    /** Brings what the clip shows up to date with its values. */
    public void updateDisplay() {
        updateMatrix();
    }

    /** The clip its frames are extracted from. */
    public MediaClip getSourceClip() {
        return this;
    }

    /** Takes a new ratio of the frame it is shown in. */
    public void updateRatio(double ratio) {
        setRatio(ratio);
        updateMatrix();
    }

    public void updateRatio(float ratio) {
        updateRatio((double) ratio);
    }

    public void setTimeRange(int start, long end) {
        setTimeRange((long) start, end);
    }

    public void updateTimeRange(long start, long end) {
        setTimeRange(start, end);
    }

    /** Each of these brings what the clip shows up to date after an edit of its values. */
    public void updateTimeRange() {
        updateMatrix();
    }

    public void updateLayout() {
        updateMatrix();
    }

    public void updateSpeed() {
        updateMatrix();
    }

    public void updateDuration() {
        updateMatrix();
    }

    public void refresh() {
        updateMatrix();
    }

    public void initialize() {
        updateMatrix();
    }

    public void prepare() {
        updateMatrix();
    }

    /** Brings the transform up to date with the clip's values. */
    public void applyChanges() {
        updateMatrix();
    }

    /** Sets the bounds the trim handles move within. */
    public void setTrimStartTime(long start) {
        cutStart = start;
    }

    public void setTrimEndTime(long end) {
        cutEnd = end;
    }

    public void release() {
    }

    /** A clip above full HD takes longer to open: the import waits longer for it. */
    public boolean needsLongTimeout() {
        return (long) getWidth() * getHeight() > 1920L * 1080L;
    }
}
