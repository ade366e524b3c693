/*
 * Declares a video saving job that takes a media clip, an optional watermark, an output size, a
 * mute flag, an audio offset and a start and end time, then is run like a player through start,
 * seek, pause, stop, release and position queries.
 */
package com.jalralin.instashot.saver;

import android.content.Context;
import android.os.Handler;

import com.jalralin.instashot.renderer.WatermarkRenderer;
import com.jalralin.instashot.videoengine.MediaClipInfo;

interface VideoSaver {
    public void initialize(Context context, Handler handler);
    public void setWatermarkRenderer(WatermarkRenderer renderer);
    public void setVideoSource(final MediaClipInfo inputClipInfo);
    public void setMuted(boolean mute);
    public void setOutputSize(int width, int height);
    public void setAudioOffset(long audioOffset);
    public void setStartTime(long startTime);
    public void setEndTime(long endTime);
    public void start();
    public void seekTo(long progress);
    public void pause();
    public void stop();
    public void release();
    public long getCurrentPosition();
    public boolean isSaving();

}
