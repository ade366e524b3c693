/*
 * Drives a looping preview of one selected video. onCreate resets the VideoPlayerManager instance,
 * hides the collage-style control, and hands the selected Uri and a minimum duration from the
 * bundle to a PlayerHelper, which answers through the Listener callbacks. onClipCreated puts the
 * clip into the player, onClipReady plays it from zero and sizes the control, and onError passes
 * the code to the view. Size-change events from the player turn the control on or off, and
 * onDestroy releases the player and the clip and posts a sticky VideoPressClosedEvent.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.AppErrorException;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.RectUtils;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.view.CollageStyleView;
import com.jalralin.utils.MediaUtils;

import java.util.concurrent.TimeUnit;

import unnamed.BasePresenter;
import unnamed.ImportStatistics;
import unnamed.VideoPressClosedEvent;
import unnamed.VideoSelectionHelper;

public class VideoPressPresenter extends BasePresenter<CollageStyleView> implements PlaybackController.OnSizeChangedListener, PlayerHelper.Listener {

    private final String tag = "VideoPressPresenter";
    /**
     * Set in onCreate and subtracted in onClipReady, so it is -1 only until onCreate runs.
     */
    private long startTime = -1;
    private VideoPlayerManager videoPlayer;
    private MediaClipManager clipManager;
    private MediaClip currentClip;
    /**
     * Read from the saved bundle in onCreate, and -1 when the bundle or the key is missing.
     */
    private long playerPosition = -1;

    public VideoPressPresenter(@NonNull CollageStyleView view) {
        super(view);
        // Both managers come from getInstance, the same call VideoPreviewPresenter uses for its
        // player.
        videoPlayer = VideoPlayerManager.getInstance();
        clipManager = MediaClipManager.getInstance(appContext);
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void onCreate(Intent dataIntent, Bundle bundle, Bundle bundle2) {
        super.onCreate(dataIntent, bundle, bundle2);
        if(bundle != null)
            playerPosition = bundle.getLong("Key.Player.Current.Position", -1);

        // The player is reset and set to loop before any clip is added, and the position listener
        // is cleared so no position callbacks reach this presenter.
        videoPlayer.reset();
        videoPlayer.setLooping(true);
        videoPlayer.resumePlayback();
        videoPlayer.setOnSizeChangedListener(this);
        videoPlayer.setOnPositionChangedListener((PlaybackController.OnPositionChangedListener) null);

        // Runs the reset directly, so the collage-style control starts hidden but enabled until
        // onClipReady shows it.
        resetRunnable.run();

        // The start time is taken before PlayerHelper is created, so the time reported in
        // onClipReady covers the whole load.
        startTime = System.currentTimeMillis();
        // If the bundle is null or lacks the key, the minimum duration is one second in
        // microseconds (1,000,000).
        PlayerHelper playerHelper = new PlayerHelper(this.appContext, this, getMinSupportDuration(bundle));
        playerHelper.initMediaClipInfo(getSelectedUri(bundle));
    }

    @Override
    public void onInitStarted() {

    }

    /**
     * Returns null when there is no bundle or no Key.Selected.Uri entry, and PlayerHelper receives
     * that value as is.
     */
    private Uri getSelectedUri(Bundle bundle) {
        Uri uri = null;
        if (bundle != null) {
            uri = bundle.getParcelable("Key.Selected.Uri");
        }
        return uri;
    }

    private long getMinSupportDuration(Bundle bundle) {
        return bundle != null ? bundle.getLong("Key.min_support_duration", TimeUnit.SECONDS.toMicros(1))
            : TimeUnit.SECONDS.toMicros(1);
    }

    @Override
    public boolean acceptVideoInfo(VideoFileInfo videoFileInfo) {
        return true;
    }

    /**
     * Starts from a square whose side is the screen's shorter dimension minus bgMargin, then fits
     * it to bgRatio with RectUtils.fitRatio. For example, a 1080 px short side with a 48 px margin
     * gives a 1032 × 1032 square before fitting.
     */
    private Rect getPreviewRect(int bgMargin, float bgRatio) {
        int screenMinSize = MediaUtils.getScreenMinSize(appContext);
        return RectUtils.fitRatio(new Rect(0, 0,
            screenMinSize - bgMargin, screenMinSize - bgMargin), bgRatio);
    }

    @Override
    public void onClipCreated(MediaClip mediaClip) {
        // Callbacks that arrive while the view is not resumed are dropped, so the clip is neither
        // added nor logged.
        if (!view.isResumed()) {
            return;
        }
        try {
            // Index 0 puts the clip first. Any failure is logged and rethrown as AppErrorException
            // 4107 to whoever called this callback.
            videoPlayer.addClip(mediaClip, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "addClip occur exception", e);
            throw new AppErrorException(4107);
        }
        VideoFileInfo info = mediaClip.getVideoFileInfo();
        Logger.info(tag, "视频相关信息："
            + "\n文件扩展名：" + FileUtils.getFileExtension(info.getFilePath())
            + ", \n" + info);
    }

    @Override
    public void onClipReady(MediaClip mediaClip) {
        if (!view.isResumed()) {
            return;
        }
        // The ready callback is also ignored when the view is not resumed. currentClip is kept so
        // releasePlayer can release it later.
        currentClip = mediaClip;
        // The reported duration is measured from when the import started in onCreate.
        ImportStatistics.reportSuccessTime(System.currentTimeMillis() - startTime);

        // Seeks to the start before play, so each ready clip begins at position zero.
        videoPlayer.seekTo(0, 0, true);
        videoPlayer.play();

        // The 16 dp margin is turned into pixels before the preview area is fitted to the clip's
        // ratio. The width and height of the result then size the control.
        Rect containerRect = getPreviewRect(MediaUtils.dpToPx(appContext, 16), (float) mediaClip.getRatio());
        view.setCollageStyleVisible(true);
        view.setCollageStyleRange(containerRect.width(), containerRect.height());

    }

    @Override
    public void onError(int errorCode) {
        view.showCollageStyleName(errorCode, getErrorMessage(errorCode));
    }

    @Override
    public void onSizeChanged(int what, int from, int param1, int param2) {
        // Only event 1 enables the control, and every other value disables it.
        switch (what) {
            case 1:
                view.setCollageStyleEnabled(true);
                break;
            default:
                view.setCollageStyleEnabled(false);
                break;
        }
    }

    /**
     * Field initializers run at construction, so this runnable exists before onCreate calls it.
     */
    private Runnable resetRunnable = () -> {
        view.setCollageStyleVisible(false);
        view.setCollageStyleEnabled(true);
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        VideoSelectionHelper.getInstance().setBlockageExamine(false);
        // The event is sticky, so a subscriber that registers after this presenter is gone still
        // receives it.
        eventBus.postSticky(new VideoPressClosedEvent());
        videoPlayer.stopPlayback();
    }

    private void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.pause();
            videoPlayer.reset();
            videoPlayer.setLooping(false);
            videoPlayer.seekToClip(-10000);
            // currentClip is set to null after release, so a repeated call does not release the
            // same clip twice.
            if (currentClip != null) {
                currentClip.release();
                currentClip = null;
            }
        }
    }
}
