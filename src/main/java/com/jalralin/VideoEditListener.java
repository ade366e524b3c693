/*
 * Callback contract for video-editing events: reset, clip selection (the clip may be null), and
 * adding, updating, removing or changing a clip's position, start, duration and speed.
 */
package com.jalralin;

import androidx.annotation.Nullable;

import com.jalralin.instashot.videoengine.VideoClip;

/**
 * 视频编辑监听
 */
public interface VideoEditListener {

    void onReset();

    void onClipSelected(@Nullable VideoClip clip);

    void onClipAdded(VideoClip clip);

    void onClipUpdated(VideoClip clip);

    void onClipRemoved(VideoClip clip);

    void onClipChanged(VideoClip clip, int position, int start, int duration, int speed);
}
