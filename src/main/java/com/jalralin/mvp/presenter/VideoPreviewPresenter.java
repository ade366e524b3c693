/*
 * Loads one video from a saved path and plays it in a preview with a seek bar and play/pause
 * controls. onCreate registers this presenter as the size and position listener on the
 * VideoPlayerManager instance and calls initVideoInfo. initVideoInfo probes the file on an IO
 * thread, then builds a MediaClip and adds it to the player on the main thread. Player events
 * arrive in onSizeChanged, which updates the buttons and, on event 0, seeks to the restored
 * position and may start playback. Seeks go through seekTo, which posts delayed SeekRunnable and
 * updateProgressRunnable via HandlerUtils, while the seek bar listener, onPause and the
 * saved-state hooks share previousPlayState, isSeeking and seekPosition.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.instashot.AppErrorException;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.RectUtils;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.view.ImageEditorView;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.VideoUtils;

import io.reactivex.functions.Action;
import unnamed.BasePresenter;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import unnamed.ImportStatistics;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;

public class VideoPreviewPresenter extends BasePresenter<ImageEditorView> implements PlaybackController.OnPositionChangedListener, PlaybackController.OnSizeChangedListener {


    private final String tag = "VideoPreviewPresenter";

    private VideoPlayerManager videoPlayer;
    private MediaClip currentClip;
    /**
     * The position restored from saved state. A value of -1 means none, and seekTo ignores it.
     */
    private long previousPosition = 0;
    /**
     * The player state recorded before a pause or a drag. A value of -1 means none was recorded,
     * and onSizeChanged then starts playback as it does for state 3.
     */
    private int previousPlayState = -1;
    /**
     * True from the start of a drag until onStopTrackingTouch. While it is set, position callbacks
     * leave the seek bar alone and onSeekComplete does nothing beyond cancelling the progress
     * update.
     */
    private boolean isSeeking = false;
    /**
     * Stays -1 until the first user drag sets it, so onStopTrackingTouch does nothing before that.
     */
    private long seekPosition = -1;
    /**
     * The latest position from onPositionChanged, used by updateButtons for its near-end check.
     */
    private long currentPosition = -1;

    /**
     * Set when loading begins, so both success and failure times can be reported against it.
     */
    private long initStartTime = -1;

    public VideoPreviewPresenter(@NonNull ImageEditorView view) {
        super(view);
    }

    @Override
    public String getTag() {
        return tag;
    }


    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle outstate) {
        super.onCreate(intent, savedInstanceState, outstate);

        videoPlayer = VideoPlayerManager.getInstance();
        videoPlayer.setOnSizeChangedListener((PlaybackController.OnSizeChangedListener) this);
        videoPlayer.setOnPositionChangedListener((PlaybackController.OnPositionChangedListener) this);
        // Maps each segment to its timeUs value.
        videoPlayer.setPositionMapper((segmentInfo)->{
            return getValue(segmentInfo);
        });


        // The path comes only from saved state. With no saved bundle the value is null, and
        // initVideoInfo gets whatever pathToUri returns for null.
        final String videoUriString;
        if (savedInstanceState != null) {
            videoUriString = savedInstanceState.getString("Key.Video.Preview.Path");
        } else {
            videoUriString = null;
        }

        Uri uri = PathUtils.pathToUri(videoUriString);
        initVideoInfo(uri);
    }

    private static Long getValue(SegmentInfo segmentInfo) {
        return segmentInfo.timeUs;
    }

    /**
     * 保存状态
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (videoPlayer != null) {
            // Saves the live player position rather than previousPosition, so the restored value
            // is where playback really was.
            savedInstanceState.putLong("mPreviousPosition", videoPlayer.getCurrentPosition());
            savedInstanceState.putInt("mPreviousPlayState", previousPlayState);

            Logger.info(tag, "saveVideoState-mPreviousPosition=" + videoPlayer.getCurrentPosition());
            Logger.info(tag, "saveVideoState-mPreviousPlayState=" + previousPlayState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A default of -1 means no saved position, which seekTo skips, and no saved state, which
        // leads to auto-play on the next event 0.
        previousPosition = savedInstanceState.getLong("mPreviousPosition", -1);
        previousPlayState = savedInstanceState.getInt("mPreviousPlayState", -1);

        Logger.info(tag, "restoreVideoState-mPreviousPosition=" + previousPosition);
        Logger.info(tag, "restoreVideoState-mPreviousPlayState=" + previousPlayState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            // In state 3 updateButtons shows the pause icon. Only in that state is the player
            // paused, and the state is kept for the later resume decision.
            previousPlayState = videoPlayer.getState();
            if (previousPlayState == 3) {
                videoPlayer.pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoPlayer != null) {
            videoPlayer.release();
        } else {
            Logger.info(tag, "release failed: mVideoPlayer == null");
        }
    }

    private void initVideoInfo(final Uri uri) {
        // A null uri only logs and returns, so the view is untouched and no statistics are
        // started.
        if (uri == null) {
            Logger.info(tag, "initVideoInfo failed: uri == null");
            return;
        }
        Logger.info(tag, "初始化视频信息");
        ImportStatistics.start();
        initStartTime = System.currentTimeMillis();
        // Path lookup and probing run on Schedulers.io(). After observeOn, the clip is built and
        // added to the player on the main thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                emitter.onNext(MediaUtils.getRealPathFromUri(appContext, uri));
            }
        }).map(new Function<String, VideoFileInfo>() {
            @Override
            public VideoFileInfo apply(String localPath) {
                return loadVideoFileInfo(localPath);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                // Runs when the chain is subscribed, before any result arrives. The image stays
                // hidden but enabled until the clip is ready.
                view.setImageVisible(false);
                view.setImageEnabled(true);
            }
        }).map(new Function<VideoFileInfo, MediaClip>() {
            @Override
            public MediaClip apply(VideoFileInfo videoFileInfo) {
                return createMediaClip(videoFileInfo);
            }
        }).subscribe(new Consumer<MediaClip>() {
            @Override
            public void accept(MediaClip mediaClip) {
                // The elapsed load time is reported first. The image bounds are then fitted to the
                // clip's video ratio.
                ImportStatistics.reportSuccessTime(System.currentTimeMillis() - initStartTime);
                Rect containerRect = RectUtils.fitRatio(view.getImageBounds(), (float) mediaClip.getVideoRatio());
                view.setImageVisible(true);
                view.setImageRange(containerRect.width(), containerRect.height());
                // The title starts at zero and the name shows the clip's full duration.
                final String positionFormat = TimeFormatUtils.formatMillisCompact(0);
                final String durationFormat = TimeFormatUtils.formatMillisCompact(mediaClip.getDuration());
                view.showImageTitle(positionFormat);
                view.showImageName(durationFormat);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Any exception thrown during path lookup, probing or clip creation ends up here.
                handleInitError(throwable);
            }
        }, new Action() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Returns fileInfo only when VideoEditor.getVideoInfo returns 1 and the file passes the checks
     * below. Otherwise it throws AppErrorException, which the chain routes to handleInitError.
     */
    private VideoFileInfo loadVideoFileInfo(String localPath) {
        VideoFileInfo fileInfo = new VideoFileInfo();
        fileInfo.setFilePath(localPath);
        Logger.info(tag, "localPathMapVideoFileInfo: getVideoInfo start");
        int code = VideoEditor.getVideoInfo(appContext, localPath, fileInfo);
        if (code != 1) {
            Logger.info(tag, "localPathMapVideoFileInfo failed: get video info failed");
            throw new AppErrorException(code, "GetVideoInfo Failed");
        }
        // Rejects invalid info, a width or height of zero or less, and any duration whose value
        // times 1000 is under 500, that is, below 0.5 in the units getDuration uses.
        if (!fileInfo.isValid() || fileInfo.getWidth() <= 0 || fileInfo.getHeight() <= 0
                || fileInfo.getDuration() * 1000 < 500) { // 如果不合法的视频则报错
            Logger.info(tag, "localPathMapVideoFileInfo failed: Wrong video file");
            throw new AppErrorException(code, "Wrong video file");
        } else {
            Logger.info(tag, "localPathMapVideoFileInfo: getVideoInfo ok");
            return fileInfo;
        }
    }

    private MediaClip createMediaClip(VideoFileInfo fileInfo) {
        this.currentClip = new MediaClip();
        // Width over height as a float, so 1920 × 1080 gives about 1.78.
        float ratio = fileInfo.getWidth() * 1.0f / fileInfo.getHeight();
        this.currentClip.setRatio(ratio);
        this.currentClip.setVideoFileInfo(fileInfo);
        this.currentClip.setPositionMode(7);
        this.currentClip.setBackgroundColor(Color.WHITE);
        this.currentClip.initialize();

        // The clip is built and returned in both branches. It is added to the player, rewound and
        // played only while the view is not being removed.
        if (!view.isRemoving()) {
            videoPlayer.addClip(this.currentClip, 0);
            videoPlayer.seekTo(0, 0, true);
            videoPlayer.play();
            Logger.info(tag, "视频相关信息："
                    + "\n文件扩展名：" + FileUtils.getFileExtension(fileInfo.getFilePath())
                    + ", \n" + fileInfo);
        } else {
            return this.currentClip;
        }
        return this.currentClip;
    }

    /**
     * A failure that is not an AppErrorException is reported and shown as 4101 and returns early,
     * without reaching ErrorReporter. An AppErrorException reports its own code, goes to
     * ErrorReporter, and that code is shown.
     */
    private void handleInitError(Throwable throwable) {
        Logger.info(tag, "初始化视频失败！");
        Logger.info(tag, "consumerThrowable: throwable exception:" + throwable);
        ImportStatistics.reportFailureTime(System.currentTimeMillis() - initStartTime);
        if (!(throwable instanceof AppErrorException)) {
            ImportStatistics.reportError(VideoUtils.getErrorName(4101));
            view.showImageError(4101);
            return;
        }
        AppErrorException appError = (AppErrorException) throwable;
        ImportStatistics.reportError(VideoUtils.getErrorName(appError.getErrorCode()));
        if (appError.getErrorCode() == 4353) {
            Logger.info(tag, "初始化视频失败：获取视频相关信息失败");
        }

        //上报
        ErrorReporter.reportError(appContext, new Exception("Fake Exception:Failed to init:" + appError.getErrorCode()), false, null, false);
        view.showImageError(appError.getErrorCode());
    }

    protected void seekTo(long position, boolean isSeekEnd, boolean needAnim) {
        // Ignores a missing player and any negative position, such as the -1 default of
        // previousPosition.
        if (videoPlayer == null || position < 0) {
            return;
        }

        // Both pending runnables are cancelled first, so only the newest seek schedules a
        // follow-up.
        HandlerUtils.removeCallbacks(updateProgressRunnable);
        HandlerUtils.removeCallbacks(seekRunnable);

        view.setImageEnabled(false);
        view.setImageSelected(false);

        videoPlayer.seekTo(0, position, needAnim);

        // During a drag, a re-seek to the same position with animation follows 500 ms later unless
        // another seek cancels it. At the end of a seek, only the progress update is scheduled.
        if (!isSeekEnd) {
            seekRunnable.setPosition(position);
            HandlerUtils.postDelayed(seekRunnable, 500);
        } else {
            HandlerUtils.postDelayed(updateProgressRunnable, 500);
        }
    }

    public void stopPlayback() {
        if (videoPlayer != null) {
            // Calls the player's restart.
            videoPlayer.restart();
        }
    }

    public void togglePlayPause() {
        if (videoPlayer == null) {
            return;
        }
        // Marks the image selected only when the player is not playing, before the play/pause call
        // below.
        if (!videoPlayer.isPlaying()) {
            view.setImageSelected(true);
        }

        if (videoPlayer.isPaused()) {
            videoPlayer.pause();
        } else {
            videoPlayer.play();
        }
    }

    public void toggleControls() {
        if (videoPlayer == null) {
            return;
        }
        // The branch taken depends on whether the hide timer is still set. Either way the timer is
        // cancelled and set to null below, so every later call takes the else branch.
        if (hideControlsRunnable != null) {
            if (!view.isImageReady()) {
                view.setImageSelected(true);
            }
            if (!view.isImageLoading()) {
                view.setImageLocked(true);
            }
        } else {
            // With no timer, lock and selection follow the loading state: when not loading the
            // image is locked and selected, and while loading it is unlocked and deselected.
            boolean loading = view.isImageLoading();
            view.setImageLocked(!loading);
            if (!loading) {
                view.setImageSelected(true);
            } else {
                view.setImageSelected(false);
            }
        }

        HandlerUtils.removeCallbacks(hideControlsRunnable);
        hideControlsRunnable = null;
    }

    public SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags with a loaded clip cause a seek. Progress changes made in code
                // are ignored.
                if (currentClip == null || !fromUser) {
                    return;
                }

                isSeeking = true;

                // Progress is a percentage of the clip duration, multiplied before dividing. For
                // example, progress 25 on a duration of 8,000,000 gives 2,000,000.
                seekPosition = progress * currentClip.getDuration() / 100;

                // This is not the final seek, so seekTo also schedules a delayed re-seek to this
                // position.
                seekTo(seekPosition, false, false);

                final String positionFormat = TimeFormatUtils.formatMillisCompact(seekPosition);
                view.showImageTitle(positionFormat);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;

                // The hide timer is cancelled and set to null, so the controls stay visible during
                // the drag and later checks treat the timer as gone.
                if (hideControlsRunnable != null) {
                    HandlerUtils.removeCallbacks(hideControlsRunnable);
                    hideControlsRunnable = null;
                }

                if (videoPlayer != null) {
                    // The state before the drag is kept for onSeekComplete and onSizeChanged. A
                    // player in state 3 is paused for the drag.
                    previousPlayState = videoPlayer.getState();
                    if (previousPlayState == 3) {
                        videoPlayer.pause();
                    }
                }


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final seek passes the end flag with animation, so seekTo schedules only a
                // progress update.
                if (seekPosition != -1) {
                    seekTo(seekPosition, true, true);

                    final String sfd = TimeFormatUtils.formatMillisCompact(seekPosition);
                    view.showImageTitle(sfd);
                }

                isSeeking = false;
            }
        };
    }

    /**
     * States 2 and 4 show the play icon and state 3 the pause icon. Other states change no icon.
     */
    private void updateButtons(int state) {
        switch (state) {
            case 2:
                view.setImageSelected(!videoPlayer.isPlaying());
                view.setImageRes(R.drawable.btn_play);
                break;
            case 3:
                view.setImageSelected(false);
                view.setImageEnabled(false);
                // In state 3 the lock is released only when the hide timer has already run or been
                // cleared.
                if (hideControlsRunnable == null) {
                    view.setImageLocked(false);
                }
                view.setImageRes(R.drawable.btn_pause);
                break;
            case 4:
                view.setImageSelected(!videoPlayer.isPlaying());
                view.setImageLocked(true);
                view.setImageRes(R.drawable.btn_play);
                break;
        }

        // In state 4, outside a drag, the view is refreshed when the last position is within 200 ×
        // 1000 of the end. For example, with a duration of 5,000,000, any position of 4,800,000 or
        // more qualifies.
        if (state == 4 && !isSeeking) {
            if (videoPlayer != null && currentClip != null &&
                    currentPosition >= currentClip.getDuration() - 200 * 1000) {
                view.refreshImage();
            }
        }
    }

    /**
     * Called for events 2, 3 and 4, with the event's param as the state. The pending progress
     * update is cancelled in every case.
     */
    private void onSeekComplete(int state) {
        HandlerUtils.removeCallbacks(updateProgressRunnable);
        view.setImageEnabled(false);
        // Outside a drag, the buttons are refreshed only for param 0 after a recorded state 2, and
        // then the recorded state is cleared to -1. During a drag the recorded state is kept.
        if (!isSeeking) {
            if (state == 0 && previousPlayState == 2) {
                updateButtons(videoPlayer.getState());
            }
            previousPlayState = -1;
        }
    }

    private final Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Enables the image only if the player is playing when the delay runs out.
            if (videoPlayer.isPlaying()) {
                view.setImageEnabled(true);
            }
        }
    };

    /**
     * A single shared instance whose position each drag seek overwrites, so the re-seek that
     * finally runs uses the latest position.
     */
    private final class SeekRunnable implements Runnable {

        long position = 0;

        void setPosition(long position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (videoPlayer != null) {
                Logger.info(tag, "forceSeekTo:" + position);
                // Seeks again with animation, then schedules the progress update 400 ms later.
                videoPlayer.seekTo(0, position, true);
                HandlerUtils.postDelayed(updateProgressRunnable, 400);
            }
        }
    }

    private final SeekRunnable seekRunnable = new SeekRunnable();

    /**
     * Cancels any pending progress update and re-seek, then schedules a fresh progress update in
     * 500 ms. It is called for event 1.
     */
    private void scheduleHideControls() {
        HandlerUtils.removeCallbacks(updateProgressRunnable);
        HandlerUtils.removeCallbacks(seekRunnable);
        HandlerUtils.postDelayed(updateProgressRunnable, 500);
    }


    @Override
    public void onSizeChanged(int what, int param, int msg, int extra) {
        if (videoPlayer == null) {
            return;
        }

        // The buttons are updated for every event, before the event-specific handling below.
        updateButtons(what);

        switch (what) {
            case 0:
                view.setImageEnabled(true);
                Logger.info(tag, "mPreviousPosition=" + previousPosition);
                // Restores the saved position, and seekTo skips a -1 default.
                seekTo(previousPosition, true, true);
                // Playback starts automatically when the recorded state is 3 or none was recorded.
                // Posting delays play until the current callback returns, and the hide timer is
                // posted 2000 ms after play.
                if (previousPlayState == 3 ||
                        previousPlayState == -1) {
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            videoPlayer.play();
                            HandlerUtils.postDelayed(hideControlsRunnable, 2000);
                        }
                    });
                }
                break;
            case 1:
                scheduleHideControls();
                break;
            case 2:
                onSeekComplete(param);
                break;
            case 3:
                onSeekComplete(param);
                break;
            case 4:
                onSeekComplete(param);
                break;
        }
    }

    /**
     * Hides and unlocks the controls, then sets the field to null so toggleControls and
     * updateButtons see no pending timer.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            view.setImageEnabled(false);
            view.setImageLocked(false);
            view.setImageSelected(false);
            hideControlsRunnable = null;
        }
    };

    @Override
    public void onPositionChanged(long currentPosition) {
        if (videoPlayer == null || currentClip == null) {
            return;
        }
        // Stored even during a drag, so the near-end check in updateButtons always has the latest
        // value.
        this.currentPosition = currentPosition;
        // The bar and title follow the position only when no drag is running and the player is not
        // playing. The index is a percentage, so 2,000,000 of 8,000,000 gives 25.
        if (!isSeeking && !videoPlayer.isPlaying()) {
            view.setImageIndex((int) (100 * currentPosition / currentClip.getDuration()));

            final String playTime = TimeFormatUtils.formatMillisCompact(currentPosition);
            view.showImageTitle(playTime);
        }
    }
}
