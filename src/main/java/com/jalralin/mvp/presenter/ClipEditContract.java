/*
 * Declares what a clip-editing screen exposes: seeking by global or clip-relative time, setting
 * and reading the edited clip, its file info and ratio, and access to the playback controller, the
 * speed track view and the total duration.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.view.SpeedView;

public interface ClipEditContract {

    void setClipIndexValue(int index);

    /**
     * clipTimeUs is measured from the start of clipIndex, not from the start of the timeline.
     */
    void seekClipTo(int clipIndex, long clipTimeUs, boolean forcePlay, boolean runAsync);

    void seekTo(long timeUs, boolean forcePlay, boolean runAsync);

    void setMediaClip(MediaClip playedClip);

    void setVideoFile(MediaClipInfo mediaClipInfo);

    void setRatio(float ratio);

    boolean isPlaying();

    MediaClipInfo getVideoFile();

    long getPosition();

    MediaClip getCurrentClip();

    MediaClip getNextClip();

    PlaybackController getPlaybackController();

    SpeedView getTrackView();

    float getRatio();

    long getDurationUs();
}
