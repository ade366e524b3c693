/*
 * Drives a video compression screen: it loads one video or image from the launching intent, or
 * restores saved editing state, plays it through the playback controller, and exports it at a
 * chosen width, height and bitrate. The constructor connects the clip, audio and graphic managers
 * to supplement providers and listeners. releaseResources later detaches them, and
 * restoreVideoPlayer reattaches them. onCreate runs fixed checks in order before it inserts or
 * restores anything. Saving releases the player, runs exportVideo on an I/O thread, and maps its
 * code on the main thread to a result view or an error message; a failed save rebuilds the player
 * at the remembered position.
 */
package com.jalralin.mvp.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.appwall.fragment.VideoSelectionFragment;
import com.jalralin.exception.PlayerInitNotIdleException;
import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioSourceSupplementProvider;
import com.jalralin.instashot.common.GraphicSourceSupplementProvider;
import com.jalralin.instashot.fragment.StickerFragment;
import com.jalralin.instashot.fragment.video.animation.VideoAnimationFragment;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.view.ProgressDialogView;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import unnamed.ClipSource;
import io.reactivex.functions.Consumer;
import unnamed.FreezePresenter;
import unnamed.ImageSize;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.MediaClipInfo;
import io.reactivex.Observable;
import unnamed.EditTracker;
import unnamed.ReportLogger;
import unnamed.SaveParamBuilder;
import unnamed.SaveReporter;
import unnamed.SaveVideoHelper;
import unnamed.Trace;

public class VideoCompressPresenter extends MultipleClipEditPresenter<ProgressDialogView> implements FreezePresenter {
    /**
     * Description of the last export built by exportVideo; onSaveResult hands it to the result
     * view, and the ".h264" and ".h" side-file paths are derived from its outputPath. Stays null
     * until an export builds it.
     */
    private MediaInfo savedVideo;
    /**
     * Shared frame extractor from getInstance, initialised in onCreate; onSizeChanged cancels its
     * pending extracts and releaseResources resets it.
     */
    private com.jalralin.extractVideo.ExtractMpegFrames videoExtractor;
    /**
     * Created with the presenter and released in onStop.
     */
    private com.jalralin.instashot.common.UndoManager undoManager = new com.jalralin.instashot.common.UndoManager();
    /**
     * Supply providers created in the constructor and kept in fields so restoreVideoPlayer can
     * hand the same instances back after releaseResources has cleared them from the managers.
     */
    private ClipSource graphicSupplement;
    private ClipSource audioSupplement;
    /** The screen is left right after a save: the thumbnail cache is kept for the next screen. */
    private boolean exitRequested;

    /**
     * Size-change listener on the clip manager: each change redraws the preview and restores
     * progress. Registered in the constructor, removed in releaseResources.
     */
    private com.jalralin.instashot.common.SizeChangeListener playbackListener = (clipWrapper, progress, width) -> onPlayerUpdate(clipWrapper, progress, width);
    /**
     * Keeps the total-duration label in step with the clip list; attached to mediaClipManager in
     * the constructor and removed in releaseResources, so inserts and removals after that no
     * longer update the label.
     */
    private com.jalralin.instashot.common.ClipChangeListener clipChangeListener = new com.jalralin.instashot.common.ClipChangeAdapter() {
        @Override
        public void onItemInserted(int position, com.jalralin.instashot.common.MediaClip clip) {
            super.onItemInserted(position, clip);
            VideoCompressPresenter.this.refreshTotalDuration();
        }

        @Override
        public void onItemRemoved(int position, com.jalralin.instashot.common.MediaClip clip) {
            super.onItemRemoved(position, clip);
            VideoCompressPresenter.this.refreshTotalDuration();
        }
    };

    /**
     * Returns false to the base class hook; state here is saved through mediaClipManager.saveState
     * in onPause and after a successful save.
     */
    @Override
    protected boolean shouldSaveWorkspaceOnExit() {
        return false;
    }

    /**
     * Ignores its arguments: every size change just redraws and restores progress.
     */
    private void onPlayerUpdate(com.jalralin.instashot.common.ClipManager clipWrapper, int progress, int width) {
        refreshPreview();
        restoreProgress();
    }

    /**
     * Timestamp provider for the player: a segment's timeline position is the start of the clip at
     * its trackIndex plus its own offset, e.g. clip start 5,000,000 µs plus timeUs 1,200,000 gives
     * 6,200,000.
     */
    private Long computeTimestamp(SegmentInfo segmentInfo) {
        return this.mediaClipManager.getClipStartTimeUs(segmentInfo.trackIndex) + segmentInfo.timeUs;
    }

    /**
     * Duration provider: always the whole timeline's length, whatever segment is asked about.
     */
    private Long getTotalDuration(SegmentInfo segmentInfo) {
        return this.mediaClipManager.getTotalDurationUs();
    }

    /**
     * Builds a standalone clip from the intent's file info before any manager holds it. The ratio
     * is width over height in float, so 1920×1080 gives about 1.778; ratio index 7 and a white
     * background are fixed here, unlike buildClip, which takes them from the manager and
     * preferences.
     */
    private static com.jalralin.instashot.common.MediaClip createClip(VideoFileInfo videoFileInfo) {
        com.jalralin.instashot.common.MediaClip clip = new com.jalralin.instashot.common.MediaClip();
        clip.setRatio((double) (((float) videoFileInfo.getVideoWidth()) / ((float) videoFileInfo.getVideoHeight())));
        clip.setVideoFileInfo(videoFileInfo);
        clip.setRatioIndex(7);
        clip.setBackgroundColor(Color.WHITE);
        clip.updateMatrix();
        return clip;
    }

    /**
     * Places the clip right after the current one, or at the end, then starts playback from its
     * first frame and refreshes the edit time and total length. The player gets the clip only
     * after buildClip has added it to mediaClipManager, so both hold it at the same position.
     */
    private void insertClip(MediaClipInfo mediaClipInfo) {
        int position = nextClipIndex(getCurrentClipIndex());
        com.jalralin.instashot.common.MediaClip clipWrapper = buildClip(position, mediaClipInfo);
        updateRatioForSingleClip(clipWrapper.getRatioIndex());
        this.playbackController.addVideoClip(clipWrapper, position);
        this.playbackController.prepare();
        this.playbackController.seekTo(position, 0L, true);
        this.playbackController.start();
        this.view.showEditTime(position, 0L);
        this.view.setProgressTime(com.jalralin.utils.TimeFormatUtils.formatMicros(getDurationUs()));
    }

    /**
     * Wraps the clip info in a new clip, adds it to the manager at position, then gives it the
     * manager's ratio and ratio index, the background colour from preferences and the restore
     * index before rebuilding its matrix. The ratio index is read before addClip, so the new clip
     * takes the index the manager held until now.
     */
    private com.jalralin.instashot.common.MediaClip buildClip(int position, MediaClipInfo mediaClipInfo) {
        com.jalralin.instashot.common.MediaClip clipWrapper = new com.jalralin.instashot.common.MediaClip(mediaClipInfo.clipInfo);
        int videoIndex = this.mediaClipManager.getRatioIndex();
        this.mediaClipManager.addClip(position, clipWrapper);
        clipWrapper.setRatio((double) this.mediaClipManager.getRatioForIndex(videoIndex));
        clipWrapper.setRatioIndex(videoIndex);
        clipWrapper.setBackgroundColor(com.jalralin.instashot.data.AppPreferences.getBackgroundColor(this.appContext));
        clipWrapper.setRestoreIndex(getRestoreClipIndex());
        clipWrapper.updateMatrix();
        return clipWrapper;
    }

    /**
     * Only when the clip count is at most 1, counted after buildClip has added the clip, does that
     * clip's ratio become the preview aspect and the canvas ratio; with more clips the existing
     * canvas is kept. The canvas ratio is written only when it differs.
     */
    private void updateRatioForSingleClip(int index) {
        if (this.mediaClipManager.getClipCount() <= 1) {
            float ratio = this.mediaClipManager.getRatioForIndex(index);
            setAspectRatio(ratio);
            if (this.mediaClipManager.getCanvasRatio() != ((double) ratio)) {
                this.mediaClipManager.setCanvasRatio((double) ratio);
            }
        }
    }

    /**
     * Publishes the preview rectangle into the shared static DisplayInfo.renderRect; the
     * constructor does this before any provider or listener is connected.
     */
    private void updatePreviewRect() {
        Rect previewRect = getPreviewRect();
        com.jalralin.instashot.data.DisplayInfo.renderRect.set(previewRect);
    }

    /**
     * Insert position after index. With 3 clips, index 1 gives 2; index -1 or 3, out of range,
     * gives 3, so the clip is appended.
     */
    private int nextClipIndex(int index) {
        if (index < 0 || index >= this.mediaClipManager.getClipCount()) {
            return this.mediaClipManager.getClipCount();
        }
        return index + 1;
    }


    /**
     * Reports a failed player setup unless the view is already finishing, in which case nothing
     * happens. An AppErrorException is logged, reported and shown with its own code; if clips
     * remain, playback returns to the start of clip 0. Any other throwable is shown as code 4101
     * with the text getMissingFileMessage gives for it, the missing-video message.
     */
    private void handleInitError(Throwable error) {
        if (!this.view.isFinishing()) {
            com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "初始化视频失败！");
            com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "consumerThrowable: throwable exception:" + error);
            if (error instanceof com.jalralin.instashot.AppErrorException) {
                com.jalralin.instashot.AppErrorException exception = (com.jalralin.instashot.AppErrorException) error;
                SaveReporter.recordError(com.jalralin.utils.MediaUtils.getErrorCodeName(exception.getErrorCode()));
                com.jalralin.baseutils.utils.Analytics.logEvent(this.appContext, "initVideoInfo", com.jalralin.instashot.data.AppPreferences.getVideoSource(this.appContext), com.jalralin.utils.MediaUtils.getErrorCodeName(exception.getErrorCode()));
                if (exception.getErrorCode() == 4353) {
                    com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "初始化视频失败：获取视频相关信息失败");
                }
                com.jalralin.baseutils.utils.ErrorReporter.reportError(this.appContext, new Exception("Fake Exception:Failed to init:" + exception.getErrorCode()), false, null, false);
                this.view.showErrorDialog(exception.getErrorCode(), getMissingFileMessage(exception.getErrorCode()));
                if (this.mediaClipManager.getClipCount() > 0) {
                    this.playbackController.seekTo(0, 0L, true);
                    this.view.showEditTime(0, 0L);
                    return;
                }
                return;
            }
            com.jalralin.baseutils.utils.Analytics.logEvent(this.appContext, "initVideoInfo", com.jalralin.instashot.data.AppPreferences.getVideoSource(this.appContext), "ERROR_LOAD_VIDEO_OTHER_EXCEPTION");
            this.view.showErrorDialog(4101, getMissingFileMessage(4101));
        }
    }

    public VideoCompressPresenter(@NonNull ProgressDialogView progressDialogView) {
        super(progressDialogView);
        updatePreviewRect();
        this.graphicSupplement = new GraphicSourceSupplementProvider(this.appContext);
        this.audioSupplement = new AudioSourceSupplementProvider(this.appContext);
        this.mediaClipManager.addListener(this.clipChangeListener);
        this.audioClipManager.setSupplementProvider(this.audioSupplement);
        this.graphicItemManager.setDataSource(this.graphicSupplement);
        this.clipManager.addSizeChangeListener(this.view.getPreviewContainer(), this.playbackListener);
        // The player asks these two lambdas for timeline positions and total length, answered by
        // computeTimestamp and getTotalDuration.
        this.playbackController.setTimestampProvider(segmentInfo -> computeTimestamp(segmentInfo));
        this.playbackController.setDurationProvider(segmentInfo -> getTotalDuration(segmentInfo));
    }

    @Override
    public String getTag() {
        return "VideoCompressPresenter";
    }

    /**
     * Order matters: without native libraries it hides progress and stops, so no extractor,
     * listener or clip is set up. Otherwise it sizes the view, starts the extractor, releases a
     * stale player and registers listeners, then either does nothing more (shouldSkipInit),
     * restores saved state and seeks to the remembered position, or loads the video from the
     * intent.
     */
    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        if (!loadNativeLibraries()) {
            this.view.hideProgress();
            return;
        }
        if (this.mediaClipManager.isMissingRequiredVideos()) {
            com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "Missing all required videos, the player cannot be properly initialized");
        }
        if (com.jalralin.stackblur.BlurHelper.isNativeAvailable()) {
            com.jalralin.baseutils.utils.Analytics.logEvent(this.appContext, "StackBlurManager", "NativeAvailable", Build.MODEL);
        } else {
            com.jalralin.baseutils.utils.Analytics.logEvent(this.appContext, "StackBlurManager", "NativeNotAvailable", Build.MODEL);
        }
        updateVideoSize();
        initVideoExtractor();
        checkPlayerState(intent, savedInstanceState);
        registerListeners();

        // Progress view visibility follows the promotion preference read by shouldShowPromote.
        this.view.setProgressVisible(shouldShowPromote());
        if (shouldSkipInit(intent, savedInstanceState)) {
            return;
        }
        if (needsRestore(intent, savedInstanceState)) {
            restoreEditor();
            restorePlaybackPosition();
            return;
        }
        loadVideoFromIntent(intent);
    }

    /**
     * Wraps the intent's parcelable file info, read under the key as given, into a clip and
     * inserts it; clipIndex is 1 for an image and 0 otherwise, and the uri comes from the file
     * path. Returns false only for a null intent; a missing extra still returns true with nothing
     * inserted.
     */
    private boolean loadVideoFromIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        VideoFileInfo videoFileInfo = (VideoFileInfo) intent.getParcelableExtra("i1L7YwZA");
        if (videoFileInfo != null) {
            com.jalralin.instashot.common.MediaClip clip = createClip(videoFileInfo);
            MediaClipInfo mediaClipInfo = new MediaClipInfo();
            mediaClipInfo.clipInfo = clip;
            mediaClipInfo.examineResponse = 0;
            mediaClipInfo.clipIndex = videoFileInfo.isImage() ? 1 : 0;
            mediaClipInfo.uri = com.jalralin.baseutils.utils.PathUtils.pathToUri(videoFileInfo.getPath());
            insertClip(mediaClipInfo);
        }
        return true;
    }

    /**
     * getInstance may return null, in which case no init happens and later calls skip the
     * extractor.
     */
    private void initVideoExtractor() {
        this.videoExtractor = com.jalralin.extractVideo.ExtractMpegFrames.getInstance();
        if (this.videoExtractor != null) {
            this.videoExtractor.init(this.appContext);
        }
    }

    /**
     * Seeks only when restorePositionUs is zero or more; a negative value leaves playback where
     * restoreEditor put it.
     */
    private void restorePlaybackPosition() {
        if (restorePositionUs >= 0) {
            com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "restorePlaybackPosition=" + restorePositionUs);
            seekToTime(restorePositionUs, true, true);
        }
    }

    /**
     * Sizes the video view to the render rectangle the clip manager computes for the current
     * canvas ratio.
     */
    private void updateVideoSize() {
        float previewRatio = (float) this.mediaClipManager.getCanvasRatio();
        Rect rect = this.clipManager.getRenderRect(previewRatio);
        this.view.setVideoSize(rect.width(), rect.height());
    }

    /**
     * Reports success or failure to analytics; the result gates all of onCreate's later setup.
     */
    private boolean loadNativeLibraries() {
        if (VideoEditor.isNativeLibraryLoaded()) {
            com.jalralin.baseutils.utils.Analytics.logEvent(this.appContext, "VideoEdit", "LoadNativeLibraries", "Success");
            return true;
        }
        com.jalralin.baseutils.utils.Analytics.logEvent(this.appContext, "VideoEdit", "LoadNativeLibraries", "Failed");
        return false;
    }

    /**
     * Only on a fresh start, with no saved state, from one of the three sources: a player
     * reporting a state other than 0 is released so setup begins from an idle player.
     */
    private void checkPlayerState(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState == null && (isFromGallery(intent) || isFromHistory(intent) || isFromCamera(intent))) {
            int playerState = this.playbackController.getState();
            if (playerState != 0) {
                this.playbackController.release();
                com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "The player is not idle, releasing the player, state=" + playerState);
                new PlayerInitNotIdleException("Player state " + playerState);
            }
        }
    }

    /**
     * True when the activity is being recreated, no file selection was requested, and there are no
     * clips; onCreate then stops without restoring or loading anything.
     */
    private boolean shouldSkipInit(Intent intent, Bundle savedInstanceState) {
        return savedInstanceState != null && !shouldShowFileSelection(intent) && this.mediaClipManager.getClipCount() <= 0;
    }

    /**
     * Because isFromGallery returns false, this is true only for recreation from saved state or an
     * intent flagged as coming from the result page.
     */
    private boolean needsRestore(Intent intent, Bundle savedInstanceState) {
        return savedInstanceState != null || isFromResultPage(intent) || isFromGallery(intent);
    }

    private boolean isFromGallery(Intent intent) {
        return false;
    }

    /**
     * File selection counts as requested only while the selection fragment is not already shown
     * and the intent carries the flag set to true.
     */
    private boolean shouldShowFileSelection(Intent intent) {
        return !this.view.isFragmentShown(VideoSelectionFragment.class) && intent != null && intent.getBooleanExtra("Key.Show.File.Selection", false);
    }

    private boolean isFromHistory(Intent intent) {
        return false;
    }

    private boolean isFromCamera(Intent intent) {
        return false;
    }

    private boolean isFromResultPage(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Result.Page", false);
    }

    /**
     * Pauses playback and saves clip state each time the screen leaves the foreground; the null
     * check guards the player.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.playbackController != null) {
            this.playbackController.pause();
        }
        this.mediaClipManager.saveState();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.undoManager != null) {
            this.undoManager.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Detaches everything the constructor attached and releases the player. Called from onDestroy
     * and at the start of startSave, so a save runs with no player and no listeners until
     * restoreVideoPlayer runs on failure. The extractor's reset argument is the inverse of
     * exitRequested.
     */
    private void releaseResources() {
        this.mediaClipManager.removeListener(this.clipChangeListener);
        this.audioClipManager.setSupplementProvider((ClipSource) null);
        this.graphicItemManager.setDataSource((ClipSource) null);
        this.clipManager.removeSizeChangeListener(this.playbackListener);
        if (this.playbackController != null) {
            this.playbackController.release();
        } else {
            com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "processDestroy failed: mVideoPlayer == null");
        }
        if (this.videoExtractor != null) {
            this.videoExtractor.reset(!this.exitRequested);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    /**
     * The current clip index is read before loadState replaces the clip list, and playback resumes
     * at that index at time 0; controls are then enabled and the edit time and total length
     * refreshed.
     */
    private void restoreEditor() {
        int currentIndex = getCurrentClipIndex();
        this.mediaClipManager.loadState(this.appContext);
        restorePlayerAt(currentIndex);
        this.mediaClipManager.getClip(this.mediaClipManager.getSelectedIndex());
        this.view.setControlsEnabled(true);
        this.view.showEditTime(currentIndex, 0L);
        this.view.setProgressTime(com.jalralin.utils.TimeFormatUtils.formatMicros(getDurationUs()));
    }


    private void restorePlayerAt(int position) {
        restoreClipsForPlayer(position);
        restoreAudioEffects();
    }

    /**
     * Feeds the manager's clips to the player at positions 0, 1, 2 and so on in list order, then
     * seeks to the given clip's start. An exception stops the loop, so later clips are not added,
     * and goes to handleInitError.
     */
    private void restoreClipsForPlayer(int position) {
        try {
            int index = 0;
            for (com.jalralin.instashot.common.MediaClip clip : this.mediaClipManager.getClips()) {
                this.playbackController.addVideoClip(clip, index);
                index++;
            }
            this.playbackController.seekTo(position, 0L, true);
        } catch (Exception e) {
            e.printStackTrace();
            com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "restoreForPlayer failed: occur exception=" + e);
            handleInitError(e);
        }
    }

    /**
     * Each audio clip is added in its own try, so a failing track is reported through
     * handleInitError and the remaining tracks are still added.
     */
    private void restoreAudioEffects() {
        Iterator it = this.audioClipManager.getClips().iterator();
        while (it.hasNext()) {
            com.jalralin.instashot.common.AudioClip track = (com.jalralin.instashot.common.AudioClip) it.next();
            try {
                this.playbackController.addAudioClip(track);
            } catch (Exception e) {
                e.printStackTrace();
                com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "restoreForPlayer failed: occur exception=" + e);
                handleInitError(e);
            }
        }
    }

    /**
     * Seeking is refused while a seek is underway or while the sticker or animation fragment is
     * showing, on top of the base class's own conditions.
     */
    @Override
    public boolean canSeek() {
        return super.canSeek() && !this.seeking && !this.view.isFragmentShown(StickerFragment.class) && !this.view.isFragmentShown(VideoAnimationFragment.class);
    }

    @Override
    public boolean isSeekInProgress() {
        return this.seeking;
    }


    /**
     * Forwards the result to the billing manager; activity and resultUrl play no part.
     */
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data, Uri resultUrl) {
        com.welrolin.screenrecorder.iab.BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // When w is 3, pending frame extracts are cancelled; other values only reach the base
        // class.
        if (w == 3 && this.videoExtractor != null) {
            this.videoExtractor.cancelAllExtracts();
        }
    }

    /**
     * Shows the message for an export error code. 4357 and 4358 show the not-found texts with the
     * first flag false; 4868 only records the event and shows nothing; any other code shows the
     * generic failure hint with the flag true, logs a mux switch when hardware mux was on and the
     * code is not 100, and stores -1 as the save result.
     */
    private void showSaveError(int resultCode) {
        switch (resultCode) {
            case 4357:
                this.view.showProgressMessage(false, this.view.getString(R.string.original_video_not_found), resultCode);
                EditTracker.track("SaveVideoVideoNotFound");
                return;
            case 4358:
                this.view.showProgressMessage(false, this.view.getString(R.string.original_music_not_found), resultCode);
                EditTracker.track("SaveVideoFailedMusicNotFound");
                return;
            case 4868:
                EditTracker.track("SaveVideoFailedNoSpace");
                return;
            default:
                this.view.showProgressMessage(true, this.view.getString(R.string.video_convert_failed_hint2), resultCode);
                if (com.jalralin.instashot.data.SavePrefs.isHardwareMuxEnabled(this.appContext) && resultCode != 100) {
                    com.jalralin.baseutils.utils.Analytics.logEvent(this.appContext, "SaveVideo", "VideoSwitchToFfmpegMux", "");
                }
                com.jalralin.instashot.data.SavePrefs.setSaveResult(this.appContext, -1);
                return;
        }
    }

    /**
     * Picks the text for a missing-input code: 6403 video, 6406 image, 6404 music, and the video
     * text for anything else, including 4101 from handleInitError.
     */
    private String getMissingFileMessage(int result) {
        if (result == 6403) {
            return this.appContext.getString(R.string.original_video_not_found);
        }
        if (result == 6406) {
            return this.appContext.getString(R.string.original_image_not_found);
        }
        if (result == 6404) {
            return this.appContext.getString(R.string.original_music_not_found);
        }
        return this.appContext.getString(R.string.original_video_not_found);
    }

    /**
     * Returns whether an export was started; videoSize is only logged. Input files are checked
     * first, then free space for the bitrate; either failure shows its own message and returns
     * false with the player untouched. Past both, the export runs on an I/O thread and its result
     * arrives on the main thread.
     */
    public boolean startSave(final int videoSize, final int videoWidth, final int videoHeight, final int bitrate) {
        com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "videoSize=" + videoSize + ", videoWidth=" + videoWidth + ", videoHeight=" + videoHeight);
        final int errorCode = validateInputFiles();
        if (errorCode != 0) {
            // Code 6405 is shown through the edit-time view. Every other nonzero validation code
            // goes through the message dialog, with text chosen by getMissingFileMessage.
            if (errorCode == 6405) {
                this.view.showErrorDialog(errorCode, getMissingFileMessage(errorCode));
            } else {
                this.view.showEditMessage(4106, errorCode, getMissingFileMessage(errorCode));
            }
            return false;
        } else if (!hasEnoughSpace(bitrate)) {
            return false;
        } else {
            // The player and listeners are released before exporting; the error consumer puts them
            // back, the success path does not.
            releaseResources();
            this.view.setLoadingIndicator(true);
            Trace.trackFeatures(this.appContext);
            Trace.trackSaveFeature("Start");
            // fromCallable runs exportVideo once on subscription, and subscribeOn(io) moves that
            // work off the main thread.
            Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() {
                    return VideoCompressPresenter.this.exportVideo(videoWidth, videoHeight, bitrate);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer result) {
                    onResult(result);
                }

                // Marks the save finished, then onSaveResult maps the code. When onSaveResult
                // throws an AppErrorException for a failure code, RxJava 2's lambda observer
                // routes that throwable to the error consumer below, which is how those codes
                // reach showSaveError.
                public void onResult(Integer result) {
                    com.jalralin.instashot.data.SavePrefs.markSaveFinished(VideoCompressPresenter.this.appContext);
                    com.jalralin.utils.ReportUtils.appendLog("VideoEditActivity::saveVideo result:" + result);
                    VideoCompressPresenter.this.onSaveResult(result);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable error) {
                    onError(error);
                }

                // Logs the stack trace and event; an AppErrorException shows its code through
                // showSaveError, anything else is reported. Either way the listeners and player
                // are rebuilt, the loading indicator hidden and playback moved back to
                // restorePositionUs.
                public void onError(Throwable error) {
                    com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", com.jalralin.utils.MediaUtils.getStackTraceString(error));
                    com.jalralin.baseutils.utils.Analytics.logEvent(VideoCompressPresenter.this.appContext, "video_save_error", "", "");
                    if (error instanceof com.jalralin.instashot.AppErrorException) {
                        VideoCompressPresenter.this.showSaveError(((com.jalralin.instashot.AppErrorException) error).getErrorCode());
                    } else {
                        com.jalralin.baseutils.utils.ErrorReporter.reportError(VideoCompressPresenter.this.appContext, error, false, null, false);
                        ReportLogger.logMessage(error.getMessage());
                    }
                    VideoCompressPresenter.this.registerListeners();
                    VideoCompressPresenter.this.restoreVideoPlayer();
                    VideoCompressPresenter.this.view.setLoadingIndicator(false);
                    VideoCompressPresenter.this.seekToTime(VideoCompressPresenter.this.restorePositionUs, true, true);
                }
            });
            return true;
        }
    }

    /**
     * Rebuilds the player after a failed save: clips and audio at the current clip index, then the
     * supply providers and size listener reattached from the fields, and the total length shown
     * again.
     */
    private void restoreVideoPlayer() {
        int currentIndex = getCurrentClipIndex();
        com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "restoreVideoPlayer, currentClipIndex=" + currentIndex + ", clipSize=" + this.mediaClipManager.getClipCount());
        restorePlayerAt(currentIndex);
        this.mediaClipManager.getClip(this.mediaClipManager.getSelectedIndex());
        this.audioClipManager.setSupplementProvider(this.audioSupplement);
        this.graphicItemManager.setDataSource(this.graphicSupplement);
        this.clipManager.addSizeChangeListener(this.playbackListener);
        this.view.setProgressTime(com.jalralin.utils.TimeFormatUtils.formatMicros(getDurationUs()));
    }

    /**
     * Runs on the main thread. The last-save-success flag is true only for -201, the code
     * exportVideo returns on success; then state is saved and the result view gets savedVideo.
     * 6403 and 6404 show not-found messages. Any other code is logged and thrown as
     * AppErrorException; for 4868 with free space above zero it is thrown before the error report,
     * otherwise after it.
     */
    private void onSaveResult(Integer result) {
        this.view.setLoadingIndicator(false);
        com.jalralin.instashot.data.AppPreferences.setLastSaveSuccess(this.appContext, result.intValue() == -201);
        switch (result) {
            case -201:
                this.mediaClipManager.saveState();
                this.view.showProgressResult(false, this.savedVideo);
                return;
            case 6403:
                this.view.showProgressMessage(false, this.appContext.getString(R.string.original_video_not_found), result.intValue());
                return;
            case 6404:
                this.view.showProgressMessage(false, this.appContext.getString(R.string.original_music_not_found), result.intValue());
                return;
            default:
                ReportLogger.logErrorCode(result.intValue());
                if (result.intValue() == 4868) {
                    if (com.jalralin.baseutils.utils.StorageUtils.getAvailableSpace(com.jalralin.instashot.data.AppPreferences.getSaveFolder(this.appContext)) > 0L) {
                        throw new com.jalralin.instashot.AppErrorException(result.intValue());
                    }
                }
                com.jalralin.baseutils.utils.ErrorReporter.reportError(this.appContext, new Exception("Fake Exception:Failed to init:" + result), false, null, false);
                throw new com.jalralin.instashot.AppErrorException(result.intValue());
        }
    }

    /**
     * Clears the stored save state, saving flag, progress and "saveVideoResult" key, then deletes
     * the two side files next to savedVideo's output path when a save description exists.
     * exportVideo calls it after every build that returns or fails with an AppErrorException.
     */
    private void cleanupTempFiles() {
        com.jalralin.instashot.data.SavePrefs.clearSaveState(this.appContext);
        com.jalralin.instashot.data.SavePrefs.setSaving(this.appContext, false);
        com.jalralin.instashot.data.SavePrefs.clearSaveProgress(this.appContext);
        com.jalralin.instashot.data.AppPreferences.getPreferences(this.appContext).edit().remove("saveVideoResult").apply();
        if (this.savedVideo != null) {
            com.jalralin.utils.FileUtils.deleteFile(this.savedVideo.outputPath + ".h264");
            com.jalralin.utils.FileUtils.deleteFile(this.savedVideo.outputPath + ".h");
        }
    }

    /**
     * Compares the estimate with free space in the save folder; on a shortfall shows the no-space
     * dialog with the needed amount, logs needed and available space (bytes divided by 1048576)
     * and records the event.
     */
    private boolean hasEnoughSpace(int bitrate) {
        long neededSpace = (long) estimateSpaceNeeded(bitrate);
        boolean hasEnoughSpace = com.jalralin.baseutils.utils.StorageUtils.hasEnoughSpace(com.jalralin.instashot.data.AppPreferences.getSaveFolder(this.appContext), neededSpace);
        if (!hasEnoughSpace) {
            this.view.showNoSpaceDialog(neededSpace);
            com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "NoEnoughSpace/NeededSpace=" + neededSpace + "M, AvailableSpace=" + (com.jalralin.baseutils.utils.StorageUtils.getAvailableSpace(com.jalralin.instashot.data.AppPreferences.getSaveFolder(this.appContext)) / 1048576L) + "M");
            com.jalralin.baseutils.utils.Analytics.logEvent(this.appContext, "VideoEditActivity", "SaveFailed", "NoSpace");
        }
        return hasEnoughSpace;
    }

    /**
     * Whole seconds of the timeline times (bitrate + 128), times 1.2, divided by 1024 and by 8,
     * plus 10, rounded and doubled. For 30,000,000 µs at bitrate 2000: 30 × 2128 × 1.2 / 1024 / 8
     * + 10 ≈ 19.35, rounds to 19, giving 38. The long division runs first, so a timeline under one
     * second counts as 0 seconds and gives 20.
     */
    private int estimateSpaceNeeded(int bitrate) {
        long duration = this.mediaClipManager.getTotalDurationUs();
        return Math.round(duration / 1000000L * (bitrate + 128.0F) * 1.2F / 1024.0F / 8.0F + 10.0F) * 2;
    }



    /**
     * Runs on the I/O thread. Resets stored progress and result, chooses hardware mux unless
     * software mux is preferred and hardware is not forced, then builds the output at a size
     * picked from the requested width, height and aspect ratio. Success yields -201 and an
     * AppErrorException yields its code; other exceptions leave before cleanup and reach the error
     * consumer in startSave.
     */
    private int exportVideo(int videoWidth, int videoHeight, int bitrate) {

        com.jalralin.baseutils.utils.Logger.log("VideoCompressPresenter", "saveVideo");
        // The output file name uses the "Compressed_" prefix.
        String tempOutputPath = com.jalralin.utils.SaveUtils.getVideoSavePath(this.appContext, "Compressed_");
        com.jalralin.instashot.data.SavePrefs.clearSaveProgress(this.appContext);
        com.jalralin.instashot.data.AppPreferences.getPreferences(this.appContext).edit().remove("saveVideoResult").apply();
        com.jalralin.instashot.data.SavePrefs.setHardwareMuxEnabled(this.appContext, !com.jalralin.instashot.data.AppPreferences.isSoftwareMuxPreferred(this.appContext) || com.jalralin.instashot.data.AppPreferences.isHardwareMuxForced(this.appContext));
        int resultCode;
        try {
            ImageSize wh = SaveVideoHelper.pickOutputSize(this.appContext, videoWidth, videoHeight, getAspectRatio());
            SaveParamBuilder builder = new SaveParamBuilder(this.appContext, mediaClipManager, audioClipManager, com.jalralin.graphicproc.graphicsitems.ItemManager.getInstance(this.appContext).getItems(), com.jalralin.instashot.data.AppPreferences.getSaveConfig(this.appContext));
            builder.setOutputPath(tempOutputPath);
            builder.setWidth(wh.getWidth());
            builder.setHeight(wh.getHeight());
            builder.setBitrate(bitrate);
            this.savedVideo = builder.build();
            resultCode = 1;

        } catch (com.jalralin.instashot.AppErrorException e) {
            e.printStackTrace();
            resultCode = e.getErrorCode();
        }
        // Editor release and cleanup run after both outcomes of the build above.
        VideoEditor.release();
        cleanupTempFiles();
        // The save duration, in whole seconds, is bucketed and reported whenever a save
        // description exists.
        if (this.savedVideo != null) {
            com.jalralin.baseutils.utils.Analytics.logEventValue(this.appContext, "video_save_duration", com.jalralin.utils.MediaUtils.getDurationRange((int) (this.savedVideo.totalDuration / 1000000L)), "");
            SaveReporter.reportSaveDuration(com.jalralin.utils.MediaUtils.getDurationRange((int) (this.savedVideo.totalDuration / 1000000L)));
        }

        if (resultCode == 1) {
            com.jalralin.utils.FileUtils.deleteFile(this.savedVideo.outputPath + ".h264");
            com.jalralin.utils.FileUtils.deleteFile(this.savedVideo.outputPath + ".h");
            return -201;
        }
        return resultCode;
    }

    /**
     * Sets exitRequested from the argument, tears down through onDestroy, shows progress, and
     * posts finishExit one second (1000 ms) later.
     */
    public void exitAfterSave(boolean wait) {
        this.exitRequested = wait;
        onDestroy();
        this.view.showProgress();
        com.jalralin.baseutils.utils.HandlerUtils.postDelayed(() -> finishExit(), TimeUnit.SECONDS.toMillis(1L));
    }

    private void finishExit() {
        this.view.refreshProgress();
    }

    /**
     * Pauses playback and asks before leaving; only the positive button continues, through
     * exitAfterSave(false), while cancel just closes the dialog. Returns true in every case.
     */
    public boolean confirmExit(AppCompatActivity activity) {
        pausePlayback();
        new AlertDialog.Builder(new ContextThemeWrapper(activity, com.welrolin.screenrecorder.R.style.AlertDialogDark)).setMessage(R.string.exit_before_save_dlg_title).setPositiveButton(R.string.exit_before_save_dlg_confirm, (dialog, which) -> onExitConfirmed(dialog, which)).setNegativeButton(R.string.cancel, null).show();
        return true;
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitAfterSave(false);
    }

    /**
     * True until the flag stored under that key reads true; the default is false, so promotion
     * shows when the flag was never stored.
     */
    private boolean shouldShowPromote() {
        return !com.welrolin.screenrecorder.utils.PrefsUtils.getBoolean2("kmgJSgyY", false);
    }

    /**
     * Shows the banner when promotion is on; otherwise hides the progress view and returns null,
     * so callers must handle a null result.
     */
    public com.cc.promote.PromoteAd showPromote(Activity activity, ViewGroup promoteLayout, String logMessage) {
        if (shouldShowPromote()) {
            return showBannerAd(activity, promoteLayout, "YOUR_AD_UNIT_ID", "VideoCompress", logMessage);
        }
        this.view.setProgressVisible(false);
        return null;
    }

    /** The total length under the preview follows the clips added and removed. */
    private void refreshTotalDuration() {
        this.view.setProgressTime(com.jalralin.utils.TimeFormatUtils.formatMicros(getDurationUs()));
    }

    // ---- FreezePresenter: the player for the freeze-frame helper

    @Override
    public void applyFreezeAt(int clipIndex, long timeUs, boolean forcePlay) {
        // The freeze seek goes straight to the player with the caller's forcePlay.
        this.playbackController.seekTo(clipIndex, timeUs, forcePlay);
    }

    @Override
    public long getCurrentPosition() {
        return this.playbackController.getCurrentPosition();
    }

    @Override
    public int getState() {
        return this.playbackController.getState();
    }

    @Override
    public void requestFrame(androidx.core.util.Consumer<android.graphics.Bitmap> callback) {
        // The callback is installed before refresh, so the frame produced by that refresh can
        // reach it.
        this.playbackController.setFrameCallback(callback);
        this.playbackController.refresh();
    }

    @Override
    public void setFrameOffset(int clipIndex, long offsetUs) {
        // Pushes the clip's stored property to the player at clipIndex; with no clip at that index
        // nothing happens, and offsetUs plays no part.
        com.jalralin.instashot.common.MediaClip clip = this.mediaClipManager.getClip(clipIndex);
        if (clip != null) {
            this.playbackController.setClipProperty(clipIndex, clip.getClipProperty());
        }
    }

    @Override
    public void updateFrameAt(com.jalralin.instashot.common.MediaClip clip, int index) {
        // Adds the clip to the player at index, then refreshes the total-length label.
        this.playbackController.addClip(clip, index);
        refreshTotalDuration();
    }

    /**
     * Returns -1 in every case.
     */
    public int getPosition() {
        return -1;
    }
}
