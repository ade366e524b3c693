package com.jalralin.instashot.player;

/**
 * The editor's player: clips in a row on the video track, sounds on the audio tracks, one
 * position on the timeline (microseconds).
 * States: 0 idle, 1 seeking, 2 paused, 3 playing, 4 playback completed, 5 error.
 */
public interface IPlayer {

    interface Listener {
        /**
         * state uses the codes above. error is a separate code.
         */
        void onStateChanged(int state, int error);
    }

    interface Callback {
        /** A frame ({@link FrameInfo}) is ready to show. */
        void onFrameAvailable(Object frame, boolean isRequest);
    }

    void setListener(Listener listener);

    void setCallback(Callback callback);

    void setImageLoader(DefaultImageLoader loader);

    void addClip(int index, String path, SurfaceHolder holder, VideoClipProperty property);

    void setClipProperty(int index, VideoClipProperty property);

    void removeClip(int index);

    void moveClip(int fromIndex, int toIndex);

    void clearClips();

    /**
     * clip is the object held in a property's mData, not the property.
     */
    void removeAudioClip(Object clip);

    /** Volume of the whole playback, 0..1. */
    void setVolume(float volume);

    void setAudioClip(int row, String path, VideoClipProperty property);

    void setAudioClip(int row, int column, VideoClipProperty property);

    void setAudioClipSpeed(int row, int column);

    void setAudioClipRange(int index, int bounds, int row, long startTime);

    void setViewport(int width, int height);

    void setSpeed(float speed);

    void start();

    void pause();

    void resume();

    void stop();

    void release();

    /** Seeks to {@code timeUs} into clip {@code clipIndex}; a negative index seeks the timeline. */
    void seekTo(int clipIndex, long timeUs, boolean exact);

    /**
     * Seeks to the start of clip clipIndex.
     */
    void seekToClip(int clipIndex);

    long getCurrentPosition();
}
