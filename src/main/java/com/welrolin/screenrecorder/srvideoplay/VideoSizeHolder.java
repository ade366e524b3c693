/*
 * A lazily created singleton that owns at most one MediaPlayer, the ResizeSurfaceView it renders
 * into, and the last known video size. attachView places a new surface view in a container and
 * registers this object for its surface callbacks; open replaces any current player with a new one
 * prepared asynchronously. Surface and player may appear in either order: open sets the display
 * when a surface already exists, surfaceCreated sets it when a player already exists, and
 * surfaceDestroyed detaches it. Size reports are stored in the package-visible fields and trigger
 * a relayout of the surface view.
 */
package com.welrolin.screenrecorder.srvideoplay;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * The one media player of the full-screen player, its surface and the size of the video shown,
 * which the surface view reads to keep the video's aspect ratio.
 */
class VideoSizeHolder implements SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Created on the first getInstance call and never cleared.
     */
    private static VideoSizeHolder instance;

    /**
     * 0 when no player is open or no size has been reported; written by onVideoSizeChanged and by
     * SRVideoPlayer.applyState.
     */
    int videoWidth;
    int videoHeight;
    private MediaPlayer mediaPlayer;
    private ResizeSurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    static synchronized VideoSizeHolder getInstance() {
        if (instance == null) {
            instance = new VideoSizeHolder();
        }
        return instance;
    }

    /** Puts a new surface for the video into the container. */
    void attachView(ViewGroup container) {
        // Clearing the container first keeps only one surface view in it.
        container.removeAllViews();
        surfaceView = new ResizeSurfaceView(container.getContext(), null);
        surfaceView.getHolder().addCallback(this);
        container.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Listeners are set before setDataSource and prepareAsync so no callback is missed; the player
     * is returned before it is prepared, so callers must start it in onPrepared. An IOException
     * from setDataSource leaves the earlier player already released.
     */
    MediaPlayer open(String path, MediaPlayer.OnPreparedListener onPrepared,
                     MediaPlayer.OnCompletionListener onCompletion, MediaPlayer.OnErrorListener onError) throws IOException {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(onPrepared);
        mediaPlayer.setOnCompletionListener(onCompletion);
        mediaPlayer.setOnErrorListener(onError);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setDataSource(path);
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        // Asynchronous, so the caller's thread is not blocked; the prepared listener fires later.
        mediaPlayer.prepareAsync();
        return mediaPlayer;
    }

    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The size is reset even when no player existed.
        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (surfaceView != null) {
            // Makes the surface view measure itself again with the new size.
            surfaceView.requestLayout();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so a player opened later can be given this surface in open().
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // Detaches the player so it does not render into a surface that no longer exists.
            mediaPlayer.setDisplay(null);
        }
    }
}
