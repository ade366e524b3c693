/*
 * Declares the player operations clip editing relies on: play, pause, looping, seeking to a clip,
 * adding or replacing clip videos, setting clip properties, surface size and position queries. It
 * also nests two listener interfaces, one for position updates and one for four-int state
 * callbacks.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.MediaClipInfo;

public interface PlaybackController {
    void setLooping(boolean looping);

    void play();

    void setSurfaceSize(int width, int height);

    boolean isPaused();

    boolean isPlaying();

    long getCurrentPosition();

    void addVideo(MediaClipInfo videoClipInfo, int index);

    void seekToClip(int clipIndex);

    void setClipProperty(int index, VideoClipProperty property);

    void pause();

    void replaceVideo(MediaClipInfo mediaClipInfo, int clipIndex);

    interface OnSizeChangedListener {
        /**
         * BaseVideoPresenter treats the first argument as the player state and passes all four
         * values on to onPlaybackStateChanged.
         */
        void onSizeChanged(int state, int current, int total, int width);
    }

    interface OnPositionChangedListener {
        void onPositionChanged(long position);
    }
}
