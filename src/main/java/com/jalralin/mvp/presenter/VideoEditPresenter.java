/*
 * Presenter for the video editor screen. It fills the clip manager and the player from the
 * launching intent, the picker result, a single URI or a saved state, and keeps the preview render
 * size and the total-duration label in step through listeners. Toolbar actions become sticky
 * fragment requests on the event bus or direct view calls, and music is added either from a local
 * path or from a cloud URI copied into the cache on an IO thread. Saving validates the inputs and
 * free space, releases the player through processDestroy, builds the output parameters off the
 * main thread, and rebuilds the player through restoreVideoPlayer when the save fails. Clips must
 * be added to mediaClipManager and playbackController at matching indexes, because seeks and
 * durations are read from the manager while the player plays its own copy.
 */
package com.jalralin.mvp.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.jalralin.appwall.fragment.VideoSelectionFragment;
import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.utils.ActionThrottle;
import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.exception.GetSelectedUriException;
import com.jalralin.exception.PlayerInitNotIdleException;
import com.jalralin.exception.RenderSizeIllegalException;
import com.jalralin.extractVideo.ExtractHelper;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.PhotoGridManager;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.AppErrorException;
import com.jalralin.instashot.R;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioRecorderTask;
import com.jalralin.instashot.common.AudioSourceSupplementProvider;
import com.jalralin.instashot.common.ClipChangeListener;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.GraphicSourceSupplementProvider;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.ClipChangeAdapter;
import com.jalralin.instashot.common.SizeChangeListener;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.DisplayInfo;
import com.jalralin.instashot.data.SavePrefs;
import com.jalralin.instashot.data.WaveformDataLoader;
import com.jalralin.instashot.fragment.StickerFragment;
import com.jalralin.instashot.fragment.video.ImageDurationFragment;
import com.jalralin.instashot.fragment.video.MusicBrowserFragment;
import com.jalralin.instashot.fragment.video.VideoAudioCutFragment;
import com.jalralin.instashot.fragment.video.VideoBackgroundFragment;
import com.jalralin.instashot.fragment.video.VideoCropFragment;
import com.jalralin.instashot.fragment.video.VideoPickerFragment;
import com.jalralin.instashot.fragment.video.VideoPositionFragment;
import com.jalralin.instashot.fragment.video.VideoRatioFragment;
import com.jalralin.instashot.fragment.video.VideoSpeedFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTimelineFragment;
import com.jalralin.instashot.fragment.video.VideoTrackFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.jalralin.instashot.fragment.video.animation.VideoAnimationFragment;
import com.jalralin.instashot.videoengine.AudioClipInfo;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.RecordInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.view.VideoEditorView;
import com.jalralin.stackblur.BlurHelper;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.LogUtils;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ReportUtils;
import com.jalralin.utils.SaveUtils;
import com.jalralin.utils.StickerImageCache;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ToastUtils;
import com.jalralin.utils.VideoUtils;
import com.cc.promote.BannerAdManager;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.srvideoplay.FullScreenActivity;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.widget.ActivityStack;
import com.welrolin.videoglitch.picker.PickerActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import unnamed.ClipPosition;
import unnamed.ClipSource;
import unnamed.EditTracker;
import unnamed.EnabledFlag;
import unnamed.FragmentEntry;
import unnamed.FragmentRequest;
import unnamed.FreezePresenter;
import unnamed.ImageSize;
import io.reactivex.schedulers.Schedulers;
import unnamed.LabelEntry;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.MediaClipInfo;
import unnamed.MutableInt;
import unnamed.RecordCreatedEvent;
import unnamed.ReportLogger;
import io.reactivex.functions.Consumer;
import unnamed.SaveParamBuilder;
import unnamed.SaveReporter;
import unnamed.SaveVideoHelper;
import unnamed.StickerSizes;
import unnamed.Trace;
import unnamed.VideoFreezeDelegate;
import unnamed.XRecorderDbHelper;

/**
 * Implements FreezePresenter so that VideoFreezeDelegate can seek, read the position and state,
 * grab frames and push changed clips through this presenter's player instead of holding the player
 * itself.
 */
public class VideoEditPresenter extends MultipleClipEditPresenter<VideoEditorView>
        implements FreezePresenter {
    /**
     * Loads music chosen by file path in addMusicClip and reports back through MusicCallback;
     * onStop releases it.
     */
    private AudioRecorderTask mediaStore = new AudioRecorderTask();
    /**
     * Set from ExtractHelper.getInstance() in initAudioExtractor; because that call may return
     * null, every use checks for null first, directly or through isClipExtracting.
     */
    private ExtractHelper audioExtractor;

    /**
     * Built in the constructor with this presenter as its FreezePresenter; handleEditAction calls
     * its freeze method for action code 25.
     */
    private VideoFreezeDelegate timelineHelper;

    /**
     * These two providers are attached in the constructor, set to null in processDestroy and
     * attached again in restoreVideoPlayer, so the managers have no data source while a save is
     * running.
     */
    private ClipSource graphicSupplement;
    private ClipSource audioSupplement;
    /**
     * Written by saveVideo on the IO thread and read later on the main thread by cleanupSaveTemp
     * and by onSaveResult, which hands it to the view when a save succeeds.
     */
    private MediaInfo lastSavedVideo;

    /**
     * Registered with clipManager for the preview view; each size change recomputes the render
     * size unless an overlay panel is open.
     */
    private SizeChangeListener mediaListener = this::refreshPlayback;

    /**
     * Any clip inserted or removed in mediaClipManager refreshes the duration label, so callers
     * that add or remove clips do not have to update it themselves.
     */
    private ClipChangeListener clipListener = new ClipChangeAdapter() {
        @Override
        public void onItemInserted(int index, MediaClip clip) {
            super.onItemInserted(index, clip);
            refreshTotalDuration();
        }

        @Override
        public void onItemRemoved(int index, MediaClip clip) {
            super.onItemRemoved(index, clip);
            refreshTotalDuration();
        }
    };

    /**
     * Passed to loadStickers while a saved state is restored; it disables the controls and shows
     * progress for as long as the stickers load.
     */
    private PhotoGridManager.LoadCallback graphicListener = new PhotoGridManager.LoadCallback() {
        @Override
        public void onLoadReady() {
        }

        @Override
        public void onLoadStart() {
            view.setControlsEnabled(false);
            view.showProgress(true);
        }

        @Override
        public void onLoadFinished(boolean sucess) {
            view.setControlsEnabled(true);
            view.showProgress(false);
        }
    };

    public VideoEditPresenter(@NonNull VideoEditorView view) {
        super(view);
        // The static render rect is seeded from the preview rect before the size listener is
        // registered a few lines below, so refreshPlayback never runs before it has been set.
        initRenderSize();
        timelineHelper = new VideoFreezeDelegate(appContext, view, this);
        graphicSupplement = new GraphicSourceSupplementProvider(appContext);
        audioSupplement = new AudioSourceSupplementProvider(appContext);

        // Every registration here is undone in processDestroy; restoreVideoPlayer re-adds the
        // providers and the size listener after a failed save.
        mediaClipManager.addClipChangeListener(clipListener);
        audioClipManager.setSupplementProvider(audioSupplement);
        graphicItemManager.setDataSource(graphicSupplement);
        clipManager.addSizeChangeListener(view.getPreviewView(), mediaListener);
        // The seek resolver maps a segment to global time as the start of its track's clip plus
        // the segment offset, for example a clip starting at 5,000,000 µs with timeUs 1,200,000
        // gives 6,200,000. The end resolver ignores the segment and returns the total duration.
        playbackController.setSeekTimeResolver(segment -> getSeekTimeUs(segment));
        playbackController.setEndTimeResolver(segment -> getEndTimeUs(segment));
    }

    /**
     * While any panel listed in isOverlayEditorShown is open, size changes are ignored; otherwise
     * the render size is recomputed and the preview redrawn.
     */
    private void refreshPlayback(ClipManager clipManager, int width, int height) {
        if (isOverlayEditorShown()) {
            return;
        }
        calculateRenderSize();
        refreshPreview();
    }

    private Long getSeekTimeUs(SegmentInfo segment) {
        // trackIndex is used as the clip index in mediaClipManager, so the result is a position on
        // the whole timeline.
        return mediaClipManager.getClipStartTime(segment.trackIndex) + segment.timeUs;
    }

    private Long getEndTimeUs(SegmentInfo segment) {
        return mediaClipManager.getTotalDuration();
    }

    private void applyAvailableClips(List<MediaClipInfo> availableClips) {
        // New clips go right after the current clip, in list order: with five clips and the
        // current index 2, three new clips land at 3, 4 and 5. Each one is added to the manager
        // inside createClip before the player gets it at the same index.
        int index = getCurrentClipIndex();
        int insertIndex = getInsertIndex(index);
        for (int i = 0; i < availableClips.size(); ++i) {
            MediaClip c = createClip(insertIndex + i, availableClips.get(i));
            // updateRatioForSingleClip acts only while the manager holds at most one clip, so only
            // the first clip of an empty project sets the aspect ratio.
            updateRatioForSingleClip(c.getPositionMode());
            playbackController.addClip(c, insertIndex + i);
        }
        if (availableClips.size() > 0) {
            // After the batch the player is prepared once, seeks to the start of the first
            // inserted clip and starts playing, and the seek bar and duration label are moved to
            // match. An empty list changes nothing and is only logged.
            playbackController.prepareClips();
            playbackController.seekTo(insertIndex, 0L, true);
            playbackController.start();
            view.updateSeekBar(insertIndex, 0L);
            view.setTotalDuration(TimeFormatUtils.formatMicros(getDurationUs()));
        } else {
            Logger.info("VideoEditPresenter", "applyAvailableClips, No available clips");
        }
    }

    @NonNull
    private MediaClip createClip(int index, MediaClipInfo availableClip) {
        MediaClip clip = new MediaClip(availableClip.clipInfo);
        // The manager's position mode is read before the clip is added, and the ratio stored for
        // that mode is applied, so the new clip matches the project's current framing.
        int hash = mediaClipManager.getPositionMode();
        mediaClipManager.addClip(index, clip);
        clip.setRatio((double) mediaClipManager.getRatio(hash));
        clip.setPositionMode(hash);
        clip.setBackgroundColor(AppPreferences.getBackgroundColor(appContext));
        clip.setBackgroundBlur(AppPreferences.getClipBackgroundBlur(appContext));
        // updateMatrix runs last because it depends on the ratio, position mode and background
        // already set above.
        clip.updateMatrix();
        return clip;
    }

    private static MediaClip createClipFromInfo(VideoFileInfo info) {
        // The ratio is width divided by height in float and then widened to double, for example
        // 1920 by 1080 gives about 1.778. Position mode 7 and a white background are fixed here,
        // and applyAvailableClips later places these clips through createClip.
        MediaClip clip = new MediaClip();
        clip.setRatio((double) ((float) info.getWidth() / info.getHeight()));
        clip.setVideoFileInfo(info);
        clip.setPositionMode(7);
        clip.setBackgroundColor(Color.WHITE);
        clip.updateMatrix();
        return clip;
    }

    private void updateRatioForSingleClip(int index) {
        // The parameter is a position mode passed to getRatio, not a list index. With two or more
        // clips nothing changes; otherwise the preview aspect is set and the manager's current
        // ratio is written only when it differs.
        int clipSize = mediaClipManager.size();
        if (clipSize <= 1) {
            float progress = mediaClipManager.getRatio(index);
            setAspectRatio(progress);
            double slowRatio = mediaClipManager.getCurrentRatio();
            if (slowRatio != progress) {
                mediaClipManager.setCurrentRatio((double) progress);
            }
        }
    }

    private boolean isClipExtracting(MediaClip clip) {
        // Returns false whenever no extractor exists; otherwise the extractor decides whether the
        // clip is handled by it.
        return audioExtractor != null && audioExtractor.extractClip(clip);
    }

    // ---- FreezePresenter: the player for the freeze-frame helper

    @Override
    public void applyFreezeAt(int clipIndex, long timeUs, boolean forcePlay) {
        // The last argument is always true here; the clip index, time and play flag are passed
        // through unchanged from the freeze delegate.
        seekToClipTime(clipIndex, timeUs, forcePlay, true);
    }

    @Override
    public long getCurrentPosition() {
        return playbackController.getCurrentPosition();
    }

    @Override
    public int getState() {
        return playbackController.getState();
    }

    @Override
    public void requestFrame(androidx.core.util.Consumer<Bitmap> callback) {
        // The callback is installed before refresh so that the frame drawn by that refresh is the
        // one delivered.
        playbackController.setFrameCallback(callback);
        playbackController.refresh();
    }

    /** The trimmed clip before the freeze: the player takes its new range. */
    @Override
    public void setFrameOffset(int clipIndex, long offsetUs) {
        // offsetUs is not read here: the clip already holds its trimmed range, and its current
        // property is pushed to the player. An index that yields no clip leaves the player
        // unchanged.
        MediaClip clip = mediaClipManager.getClip(clipIndex);
        if (clip != null) {
            playbackController.setClipProperty(clipIndex, clip.getClipProperty());
        }
    }

    @Override
    public void updateFrameAt(MediaClip clip, int index) {
        // The delegate supplies both the clip and its index; the duration label is refreshed
        // because the timeline length changes.
        playbackController.addClip(clip, index);
        refreshTotalDuration();
    }

    /** The total length under the preview follows the clips added and removed. */
    private void refreshTotalDuration() {
        view.setTotalDuration(TimeFormatUtils.formatMicros(getDurationUs()));
    }

    private void initRenderSize() {
        // Copies the preview rect into the static render rect shared through DisplayInfo;
        // updateRenderSize overwrites it later with the real preview size.
        Rect rect = getPreviewRect();
        DisplayInfo.renderRect.set(rect);
    }

    public void loadVideoFromUri(Uri uri, int orientation) {
        // The loading view is shown only when the player state is 0, the state that
        // checkPlayerState treats as idle.
        if (playbackController.getState() == 0) {
            view.showLoadingView(true);
        }
        // PlayerHelper reads the URI and reports through this listener: acceptVideoInfo can veto
        // the file, onClipCreated adds the clip, onClipReady updates the selection and duration,
        // and onError shows a dialog.
        new PlayerHelper(appContext, new PlayerHelper.Listener() {
            @Override
            public void onInitStarted() {
            }

            @Override
            public boolean acceptVideoInfo(VideoFileInfo info) {
                if (info.isImage()) {
                    // Images have no length of their own, so they get getImageDurationUs converted
                    // to seconds, for example 2,000,000 µs becomes 2.0, used as both duration and
                    // trim duration.
                    double animDuration = getImageDurationUs() / 1E06F;
                    info.setDuration(animDuration);
                    info.setTrimDuration(animDuration);
                }

                // The duration in seconds is scaled back to microseconds; a shared video of three
                // minutes or more shows the long-video tip and returns false, so no clip is
                // created for it.
                if (isLongShareVideo(view.getIntent(), (long) (info.getDuration() * 1E06))) {
                    view.showLongVideoTip(PathUtils.toPath(info.getPath()), getCurrentClipIndex());
                    return false;
                }
                return true;
            }

            @Override
            public void onClipCreated(@NonNull MediaClip clip) {
                // A finishing activity gets no new clip, because the player and views are being
                // torn down.
                if (view.isFinishing()) {
                    return;
                }

                appendClip(clip);
            }

            @Override
            public void onClipReady(@NonNull MediaClip clip) {
                // The second call wins, so the view ends up showing the manager's selected index
                // rather than the index of the clip just loaded.
                view.setSelectedClip(mediaClipManager.indexOf(clip));
                view.setSelectedClip(mediaClipManager.getSelectedIndex());

                view.setTotalDuration(TimeFormatUtils.formatMicros(getDurationUs()));
            }

            @Override
            public void onError(int errorCode) {
                if (view.isFinishing()) {
                    return;
                }

                // After the dialog, if any clips already exist the player and seek bar return to
                // the start of the first clip, so the preview does not stay at an undefined
                // position.
                view.showErrorDialog(errorCode, getErrorMessage(errorCode));
                if (mediaClipManager.size() > 0) {
                    playbackController.seekTo(0, 0L, true);
                    view.updateSeekBar(0, 0L);
                }
            }
        }, orientation).initMediaClipInfo(uri);
    }

    private boolean isOverlayEditorShown() {
        // True when any panel drawn over the preview is open; refreshPlayback skips size changes
        // in that case.
        return view.isShowFragment(StickerFragment.class)
                || view.isShowFragment(VideoTextFragment.class)
                || view.isShowFragment(VideoTimelineFragment.class)
                || view.isShowFragment(VideoAnimationFragment.class)
                || view.isShowFragment(VideoPickerFragment.class)
                || view.isShowFragment(VideoAudioCutFragment.class);
    }

    private long getImageDurationUs() {
        // The preference is capped at three seconds: 5,000,000 µs becomes 3,000,000, while
        // 1,500,000 stays as it is.
        long currentClipAvgDuration = AppPreferences.getImageDuration(appContext);
        long maxImageDuration = TimeUnit.SECONDS.toMicros(3);
        return currentClipAvgDuration > maxImageDuration ? maxImageDuration : currentClipAvgDuration;
    }

    private int getInsertIndex(int currentIndex) {
        // A valid current index gives the next slot and anything else gives the end: with four
        // clips, current 1 gives 2, while current -1 or 4 gives 4.
        return currentIndex >= 0 && currentIndex < mediaClipManager.size() ?
                currentIndex + 1 : mediaClipManager.size();
    }

    /**
     * Failures adding to the player are rethrown as AppErrorException 4107.
     */
    private void appendClip(@NonNull MediaClip videoClip) {
        int currentIndex = getCurrentClipIndex();
        int insertIndex = getInsertIndex(currentIndex);

        // Ratio and position mode 1 are set only as defaults here; updateClipIndex below replaces
        // them with the ratio of the manager's position mode.
        videoClip.setRatio(mediaClipManager.getCurrentRatio());
        videoClip.setPositionMode(1);
        videoClip.setBackgroundColor(AppPreferences.getBackgroundColor(appContext));
        videoClip.setBackgroundBlur(AppPreferences.getClipBackgroundBlur(appContext));
        videoClip.updateMatrix();
        // The position mode is read before addClip so the value used belongs to the project as it
        // was before this clip arrived.
        int hash = mediaClipManager.getPositionMode();
        mediaClipManager.addClip(insertIndex, videoClip);
        updateClipIndex(videoClip, hash);
        try {
            // The player index is looked up with indexOf after insertion, so it matches wherever
            // the manager actually placed the clip.
            playbackController.addClip(videoClip, mediaClipManager.indexOf(videoClip));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while adding to the player is logged before being rethrown as the app's
            // own error type.
            Logger.error("VideoEditPresenter", "initVideoPlayer occur exception", e);
            throw new AppErrorException(4107);
        }
    }

    /**
     * Non-AppErrorException failures are shown as 4101; EditorExceptions are reported with their own
     * code.
     */
    private void onInitVideoFailed(Throwable throwable) {
        // A finishing activity gets no dialog and no reports.
        if (view.isFinishing()) {
            return;
        }

        Logger.info("VideoEditPresenter", "初始化视频失败！");
        Logger.info("VideoEditPresenter", "consumerThrowable: throwable exception:" + throwable);
        if (!(throwable instanceof AppErrorException)) {
            Analytics.reportEvent(appContext, "initVideoInfo", AppPreferences.getVideoSource(appContext),
                    "ERROR_LOAD_VIDEO_OTHER_EXCEPTION");
            view.showErrorDialog(4101, getErrorMessage(4101));
            return;
        }

        final AppErrorException e = (AppErrorException) throwable;
        // The error name derived from the code goes both to the save reporter and to analytics, so
        // both record the same label.
        SaveReporter.recordError(VideoUtils.getErrorName(e.getErrorCode()));
        Analytics.reportEvent(appContext, "initVideoInfo", AppPreferences.getVideoSource(appContext),
                VideoUtils.getErrorName(e.getErrorCode()));
        // Code 4353 only adds a log line; it still takes the common path below.
        if (e.getErrorCode() == 4353) {
            Logger.info("VideoEditPresenter", "初始化视频失败：获取视频相关信息失败");
        }
        // A synthetic exception carrying the code is reported without throwing, so the report has
        // a stack even when the original error has none.
        ErrorReporter.reportError(appContext, new Exception(
                        "Fake Exception:Failed to init:" + e.getErrorCode()),
                false, null, false);
        view.showErrorDialog(e.getErrorCode(), getErrorMessage(e.getErrorCode()));

        // With at least one clip loaded, playback and the seek bar return to the start so the user
        // can go on after closing the dialog.
        if (mediaClipManager.size() > 0) {
            playbackController.seekTo(0, 0L, true);
            view.updateSeekBar(0, 0L);
        }
    }

    private void updateClipIndex(MediaClip pipClip, int index) {
        // Returns early without a player or clip. The index argument is used as a position mode
        // for getRatio and setPositionMode, not as a list position.
        if (playbackController == null || pipClip == null) {
            return;
        }

        float progress = mediaClipManager.getRatio(index);
        pipClip.setRatio((double) progress);
        pipClip.setPositionMode(index);
        setAspectRatio(progress);
        // The manager's current ratio is written only when it differs, which avoids a redundant
        // update when the value is unchanged.
        if (mediaClipManager.getCurrentRatio() != (double) progress) {
            mediaClipManager.setCurrentRatio((double) progress);
        }
        // The matrix is rebuilt last so it uses the ratio and position mode just written.
        pipClip.updateMatrix();
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        // Native libraries are loaded first; if they fail, the editor is closed and nothing else
        // in onCreate runs.
        super.onCreate(intent, args, savedInstanceState);
        if (!loadNativeLibraries()) {
            view.finishEditor();
            return;
        }
        // A missing required video is only logged; loading goes on with whatever the manager
        // holds.
        if (mediaClipManager.isMissingRequiredVideos()) {
            Logger.info("VideoEditPresenter",
                    "Missing all required videos, the player cannot be properly initialized");
        }
        if (!BlurHelper.isNativeAvailable()) {
            Analytics.reportEvent(appContext, "StackBlurManager", "NativeNotAvailable", Build.MODEL);
        } else {
            Analytics.reportEvent(appContext, "StackBlurManager", "NativeAvailable", Build.MODEL);
        }
        // The render size and extractor are set up before the player is checked and reset, so any
        // later loading path finds them ready.
        calculateRenderSize();
        initAudioExtractor();
        checkPlayerState(intent, savedInstanceState);
        playbackController.reset();
        view.setAdVisible(isAdEnabled());
        // The previous save is reported before a retry starts, because a retried save would
        // overwrite the stored result and process id.
        reportSaveResult();
        if (isRetrySave(intent)) {
            view.retrySaveVideo();
        }
        // Stops here when the activity is recreated from saved state with no clips and no pending
        // file selection.
        if (isFreshStart(intent, savedInstanceState)) {
            return;
        }
        // A saved state, the result page or a restore request rebuilds the player from the
        // manager; otherwise clips come from intent extras, the file selection screen or the
        // intent's data URI, in that order of preference.
        if (isRestoreAction(intent, savedInstanceState)) {
            restorePlayerState();
            restorePlaybackPosition();
        } else if (!handleIntentClips(intent)) {
            if (isFileSelectionRequested(intent)) {
                view.showFileSelection(null);
            } else {
                loadVideoFromUri(getIntentUri(intent), -1);
            }
        }
    }

    private boolean handleIntentClips(Intent intent) {
        // Two intent forms are handled. A non-empty list of VideoFileInfo under "njAtLidC" becomes
        // clips inserted through applyAvailableClips. Otherwise a path string under "9DVwJxsn" is
        // loaded as a file URI. Returns true when either form was found, and false for a null
        // intent or when neither extra is present.
        if (intent != null) {
            ArrayList<VideoFileInfo> videoFiles = intent.getParcelableArrayListExtra("njAtLidC");

            if (videoFiles != null && !videoFiles.isEmpty()) {
                List<MediaClipInfo> videoClips = new ArrayList<>(videoFiles.size());
                for (VideoFileInfo info : videoFiles) {
                    MediaClip clip = createClipFromInfo(info);

                    MediaClipInfo clipInfo = new MediaClipInfo();
                    clipInfo.clipInfo = clip;
                    clipInfo.examineResponse = 0;
                    // clipIndex is 1 for an image and 0 for a video; examineResponse starts at 0
                    // for every entry.
                    clipInfo.clipIndex = info.isImage() ? 1 : 0;
                    clipInfo.uri = Uri.fromFile(new File(PathUtils.toPath(info.getPath())));
                    videoClips.add(clipInfo);
                }

                applyAvailableClips(videoClips);
                return true;
            } else {
                String recordingPath = intent.getStringExtra("9DVwJxsn");
                if (recordingPath != null) {
                    loadVideoFromUri(Uri.fromFile(new File(recordingPath)), -1);
                    // When the "2fyeVk0c" flag is set, the open full-screen activity is closed
                    // through the activity stack after loading starts.
                    boolean convertVideoIsStop = intent.getBooleanExtra("2fyeVk0c", false);
                    if (convertVideoIsStop) {
                        ActivityStack.getInstance().finishActivity(FullScreenActivity.class);
                    }
                    // The "NeedCheckVideoState" flag also stores the recording in the local
                    // database.
                    boolean needToast = intent.getBooleanExtra("NeedCheckVideoState", false);
                    if (needToast) {
                        addRecordingToLibrary(recordingPath);
                    }
                    return true;
                }
            }
        }

        return false;
    }

    private void addRecordingToLibrary(final String recordingPath) {
        // A path that does not exist returns at once; otherwise the database write and event post
        // run on a new background thread so the caller is not blocked.
        if (!StorageUtils.fileExists(recordingPath)) return;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The record gets the file name without extension, the current time in
                // milliseconds as a string, and a fixed 1.
                RecordCreatedEvent rce = new RecordCreatedEvent(
                        com.welrolin.screenrecorder.utils.FileUtils.getFileNameWithoutExtension(AppUtils.getFileName(recordingPath)),
                        System.currentTimeMillis() + "",
                        1);
                XRecorderDbHelper.getInstance().save(rce);
                // Posts EnabledFlag on the default EventBus once the save call returns, for
                // whatever subscribers listen for it.
                EventBus.getDefault().post(new EnabledFlag());
            }
        }.start();
    }

    private void initAudioExtractor() {
        // The singleton is initialised with the application context; a null instance leaves
        // extraction off for this presenter.
        audioExtractor = ExtractHelper.getInstance();
        if (audioExtractor != null) {
            audioExtractor.init(appContext);
        }
    }

    private void restorePlaybackPosition() {
        // A negative restorePositionUs means no position was saved, so playback stays where
        // restoreClips left it.
        if (restorePositionUs >= 0) {
            // Respects previous playback position
            Logger.info("VideoEditPresenter", "restorePlaybackPosition=" + restorePositionUs);
            seekToTime(restorePositionUs, true, true);
        }
    }

    private void calculateRenderSize() {
        // The render rect for ratio 1.0 and the rect for the current ratio are both taken from
        // clipManager; the watermark is sized from the shorter side of the first and the full size
        // of the second, and the view gets the current-ratio size.
        float rate = (float) mediaClipManager.getCurrentRatio();
        Rect originSize = clipManager.getRenderRect(1.f);
        Rect renderRect = clipManager.getRenderRect(rate);
        updateWatermark(Math.min(originSize.width(), originSize.height()),
                renderRect.width(), renderRect.height());

        view.setRenderSize(renderRect.width(), renderRect.height());
    }

    private boolean loadNativeLibraries() {
        // Analytics record both outcomes so failed native loads can be counted per device.
        if (!VideoEditor.loadLibraries()) {
            Analytics.reportEvent(appContext, "VideoEdit", "LoadNativeLibraries", "Failed");
            return false;
        }
        Analytics.reportEvent(appContext, "VideoEdit", "LoadNativeLibraries", "Success");
        return true;
    }

    private void checkPlayerState(Intent intent, Bundle savedInstanceState) {
        // Not from saved instance; we need to release the player because player state is dirty
        if (savedInstanceState == null && (isFromRestore(intent) || isFromShare(intent) ||
                isFromWidget(intent))) {
            // Only a fresh launch from restore, share or widget checks the player: a state other
            // than 0 releases it so the new project does not inherit old clips.
            int playerState = playbackController.getState();
            if (playerState != 0) {
                playbackController.release();
                Logger.info("VideoEditPresenter", "The player is not idle, releasing the player, state=" +
                        playerState);
                new PlayerInitNotIdleException("Player state " + playerState);
            }
        }
    }

    private Uri getIntentUri(Intent intent) {
        // A null intent gives null, and any throwable from reading the data is logged and also
        // turned into null, so onCreate passes null on to loadVideoFromUri instead of crashing.
        try {
            return (intent != null) ? intent.getData() : null;
        } catch (Throwable t) {
            t.printStackTrace();
            logSelectedUriException(t);
            return null;
        }
    }

    private void logSelectedUriException(Throwable t) {
        // Only the message of the wrapping exception is logged, and any failure while logging is
        // swallowed.
        try {
            Logger.info("VideoEditPresenter", new GetSelectedUriException("Get selected uri exception", t).getMessage());
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    private boolean isFreshStart(Intent intent, Bundle savedInstanceState) {
        // True only for a recreated activity, with no file selection requested and an empty clip
        // manager.
        return savedInstanceState != null &&
                !isFileSelectionRequested(intent) && mediaClipManager.size() <= 0;
    }

    private boolean isRestoreAction(Intent intent, Bundle savedInstanceState) {
        // Any saved instance counts as a restore, even one that is not coming from the result page
        // or the restore flag.
        return savedInstanceState != null || isFromResultPage(intent) || isFromRestore(intent);
    }

    private boolean isLongShareVideo(Intent intent, long videoDuration) {
        // The limit is three minutes in microseconds, so a shared video of exactly 180,000,000 µs
        // already counts as long.
        return isFromShare(intent) && videoDuration >= TimeUnit.MINUTES.toMicros(3);
    }

    private boolean isFileSelectionRequested(Intent intent) {
        // False while the selection fragment is already on screen, even if the intent asks for it.
        return !view.isShowFragment(VideoSelectionFragment.class) && intent != null &&
                intent.getBooleanExtra("Key.Show.File.Selection", false);
    }

    private boolean isFromShare(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Share.Action", false);
    }

    private boolean isFromWidget(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Widget.Action", false);
    }

    private boolean isFromResultPage(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Result.Page", false);
    }

    private boolean isFromRestore(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Restore.Action", false);
    }

    private boolean isRetrySave(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.Retry.Save.Video", false);
    }

    protected boolean isPlaybackReady() {
        // With clips, true only when isClipExtracting is true for the source clip of every clip;
        // with none, true unless the intent requests file selection.
        if (mediaClipManager.size() > 0) {
            for (MediaClip clip : mediaClipManager.getClips()) {
                if (!isClipExtracting(clip.getSourceClip())) {
                    return false;
                }
            }
            return true;
        }
        return view.getIntent() == null || !view.getIntent().getBooleanExtra("Key.Show.File.Selection", false);
    }

    public void updateRenderSize(int previewWidth, int previewHeight) {
        // Only positive sizes replace the shared render rect; zero or negative values leave it
        // unchanged and are only logged.
        if (previewWidth > 0 && previewHeight > 0) {
            DisplayInfo.renderRect.set(0, 0, previewWidth, previewHeight);
        } else {
            Logger.info("VideoEditPresenter", new RenderSizeIllegalException(
                    "Render size illegal, width=" + previewWidth + ", height=" + previewHeight
            ).getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses and the clip state is saved, so a later restore can rebuild the same
        // project.
        if (playbackController != null) {
            playbackController.pause();
        }
        mediaClipManager.saveState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the music loader; addMusicClip may use it again later.
        if (mediaStore != null) {
            mediaStore.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All teardown is in processDestroy so startSaveVideo can run the same steps without
        // destroying the presenter.
        processDestroy();
    }

    private void processDestroy() {
        // Undoes the constructor's registrations and releases the player; after a save attempt
        // restoreVideoPlayer must run before the preview works again.
        mediaClipManager.removeClipChangeListener(clipListener);
        audioClipManager.setSupplementProvider((ClipSource) null);
        graphicItemManager.setDataSource((ClipSource) null);
        clipManager.removeSizeChangeListener(mediaListener);
        if (playbackController != null) {
            playbackController.release();
        } else {
            Logger.info("VideoEditPresenter", "processDestroy failed: mVideoPlayer == null");
        }
        if (audioExtractor != null) {
            // Pending extraction jobs are stopped as well, as when the player reports state 3.
            audioExtractor.stopAll();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    private boolean preloadStickers(List<String> urls) {
        // Stickers are requested at the default sticker size; every callback is empty and true is
        // returned at once, without waiting for the images.
        StickerImageCache.getInstance(appContext).load(urls,
                StickerSizes.DEFAULT.getWidth(),
                StickerSizes.DEFAULT.getHeight(), new ImageCache.LoadCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoaded(List<String> list, List<Bitmap> list2) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
        return true;
    }

    private void restorePlayerState() {
        // The current index is read before loadState replaces the manager's contents, and the seek
        // position below is based on that earlier index.
        final int currentIndex = getCurrentClipIndex();
        mediaClipManager.loadState(appContext);
        Logger.info("VideoEditPresenter", "restorePlayerState, currentIndex=" + currentIndex
                + ", clipSize=" + mediaClipManager.size());
        // Stickers are loaded with graphicListener, which locks the controls and shows progress
        // until loading ends.
        PhotoGridManager.getInstance(appContext).loadStickers(urls
                -> preloadStickers(urls), graphicListener);
        // Video clips are rebuilt before audio clips; after that the selection, loading view, seek
        // bar and duration label are refreshed.
        restorePlayer(currentIndex);

        view.setSelectedClip(mediaClipManager.getSelectedIndex());

        view.showLoadingView(true);
        view.updateSeekBar(currentIndex, 0L);
        view.setTotalDuration(TimeFormatUtils.formatMicros(getDurationUs()));
    }

    private void restorePlayer(int currentIndex) {
        restoreClips(currentIndex);
        restoreAudioClips();
    }

    private void restoreClips(int currentIndex) {
        // Clips go into the player at 0, 1, 2 in manager order, so player and manager indexes
        // match. The first exception stops the loop, and the clips after it are not added.
        int index = 0;
        try {
            for (MediaClip videoClip : mediaClipManager.getClips()) {
                playbackController.addClip(videoClip, index++);
            }
            playbackController.seekTo(currentIndex, 0L, true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("VideoEditPresenter", "restoreForPlayer failed: occur exception=" + e);
            onInitVideoFailed(e);
        }
    }

    private void restoreAudioClips() {
        // Each audio clip has its own try block, so one failure is reported through
        // onInitVideoFailed and the remaining clips are still added.
        for (AudioClip audioClip : audioClipManager.getAudioClips()) {
            try {
                playbackController.addAudio(audioClip);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info("VideoEditPresenter", "restoreForPlayer failed: occur exception=" + e);
                onInitVideoFailed(e);
            }
        }
    }

    @Override
    public boolean canSeek() {
        // Seeking is also refused while a seek is in progress or while the sticker or animation
        // panel is open, on top of the base class rules.
        return super.canSeek() && !seeking &&
                !view.isShowFragment(StickerFragment.class) && !view.isShowFragment(VideoAnimationFragment.class);
    }

    @Override
    public boolean isSeekInProgress() {
        return seeking;
    }

    public void handleEditAction(FragmentEntry entry) {
        // The clip under the current player position decides which clip the action works on, and
        // both the position and the clip index go into the fragment arguments.
        long currentMs = playbackController.getCurrentPosition();
        MediaClip clip = mediaClipManager.getClipAt(currentMs);
        int clipIndex = mediaClipManager.indexOf(clip);
        // resolveActionCode returns -1 when the action is refused; -1 matches no case, so no
        // fragment is opened.
        int code = resolveActionCode(entry, clipIndex, clip);
        entry.getArguments().putLong("Key.Player.Current.Position", currentMs);
        entry.getArguments().putInt("Key.Selected.Clip.Index", clipIndex);
        Class<?> nextFragment = null;
        switch (code) {
            case 4:
                nextFragment = VideoBackgroundFragment.class;
                Bundle bundle = entry.getArguments();
                bundle.putBoolean("Key.Is.Blank.Clip", clip.isBlankClip());
                break;
            case 5:
                // Stickers and text allow only one item of their kind: when the count is already
                // above zero, the limit tip is shown instead of the panel.
                if (graphicItemManager.getAuxItemCount() > 0) {
                    view.showItemLimitTip();
                } else {
                    nextFragment = StickerFragment.class;
                }
                break;
            case 6:
                if (graphicItemManager.getTextItemCount() > 0) {
                    view.showItemLimitTip();
                } else {
                    nextFragment = VideoTextFragment.class;
                }
                break;
            case 9:
                // Blank clips cannot be cropped, so the action returns without posting anything.
                if (clip.isBlankClip()) {
                    return;
                }
                nextFragment = VideoCropFragment.class;
                break;
            case 10:
                // Trim and speed both open the duration panel for images, because a still image
                // has only a display length.
                if (clip.isImage()) {
                    nextFragment = ImageDurationFragment.class;
                } else {
                    nextFragment = VideoTrimFragment.class;
                }
                break;
            case 11:
                nextFragment = VideoPositionFragment.class;
                break;
            case 13:
                Bundle b2 = BundleBuilder.create()
                        .putBoolean("Key.Allow.Execute.Fade.In.Animation", false).getBundle();
                // Actions 13, 14, 15, 23, 25 and 160 act directly through the view, the activity
                // or the freeze delegate and leave nextFragment null.
                view.showTrackFragment(b2);
                break;
            case 14:
                ((VideoEditActivity) view.getContentView().getContext()).openSaveOptions();
                break;
            case 15:
                showExitDialog((AppCompatActivity) view.getContentView().getContext());
                break;
            case 16:
                nextFragment = VideoRatioFragment.class;
                break;
            case 22:
                if (clip.isImage()) {
                    nextFragment = ImageDurationFragment.class;
                } else {
                    nextFragment = VideoSpeedFragment.class;
                }
                break;
            case 23:
                Bundle b1 = BundleBuilder.create().putInt("Key.Selected.Clip.Index", clipIndex).getBundle();
                view.showSortFragment(b1);
                break;
            case 25:
                timelineHelper.freeze(clipIndex);
                break;
            case 160:
                ((VideoEditActivity) view.getContentView().getContext()).openToolbox();
                break;
        }
        if (nextFragment == null) return;
        // The crop frame covers the clip: its panel opens full screen, the others at the bottom.
        eventBus.postSticky(new FragmentRequest(nextFragment, entry.getArguments(),
                R.anim.anim_default, R.anim.anim_default, true, code == 9));
    }

    private int resolveActionCode(FragmentEntry entry, int clipIndex, MediaClip clip) {
        // Refuses a null entry, a position with no clip, or a tap rejected by the shared
        // "sclick:button-click" throttle; otherwise the entry's fragment id is the action code.
        if (entry == null
                || clip == null
                || clipIndex < 0
                || !ActionThrottle.tryAcquireDefault("sclick:button-click")) {
            return -1;
        }

        return entry.getFragmentId();
    }

    public void showPicker(FragmentActivity activity) {
        // The picker answers with request code 4128, which onActivityResult sends to
        // handleIntentClips, the same path as a launching intent.
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra("YilIilI", 1);
        intent.putExtra("x3saYvD2", true);
        activity.startActivityForResult(intent, 4128);
    }

    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode,
                                 Intent data, Uri uri) {
        // The request, result and data are logged before any check, so rejected results also leave
        // a trace.
        Logger.info("VideoEditPresenter", "processActivityResult start");
        ReportUtils.appendLog("ImageSelector:onActivityResult:" + requestCode +
                ", resultCode=" + resultCode + ", Intent=" + data + ", uri=" + uri);
        if (activity == null) {
            Logger.info("VideoEditPresenter", "processActivityResult failed: activity == null");
            return;
        }
        // Billing results are checked first; when the billing manager handles the result, it stops
        // here.
        if (handleIabResult(requestCode, resultCode, data)) {
            Logger.info("VideoEditPresenter", "processIABActivityResult sucess");
            return;
        }
        switch (requestCode) {
            case 4096:
                handleSelectedMusic(activity, requestCode, resultCode, data);
                break;
            case 4128:
                // A cancelled picker or empty data adds nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleIntentClips(data);
                }
                break;
        }
    }

    private boolean handleIabResult(int requestCode, int resultCode, Intent data) {
        return BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    private void handleSelectedMusic(Activity activity, int requestCode,
                                     int resultCode, Intent data) {
        // The request code is checked again, so this method can be called only for music results.
        if (requestCode != 4096) {
            Logger.info("VideoEditPresenter", "processSelectedMusicResult failed: requestCode != MessageDef.SELECT_PHOTO_REQUEST_CODE");
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            Logger.info("VideoEditPresenter", "processSelectedMusicResult failed: resultCode != Activity.RESULT_OK");
            return;
        }

        if (data == null) {
            Logger.info("VideoEditPresenter", "processSelectedMusicResult failed: data == null");
            ToastUtils.showToastRes(activity, R.string.open_music_failed_hint, Toast.LENGTH_SHORT);
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            Logger.info("VideoEditPresenter", "processSelectedMusicResult failed: uri == null");
            Analytics.reportStat(appContext, "VideoEditPresenter", "SelectMusicResult", "ReturnInvalidData");
            ToastUtils.showToastRes(activity, R.string.open_music_failed_hint, Toast.LENGTH_SHORT);
            return;
        }
        try {
            // A failed permission grant is only reported; the URI is still passed on, since it may
            // still be readable.
            activity.grantUriPermission(appContext.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.reportStat(appContext, "VideoEditPresenter", "music grantUriPermission Exception", uri.toString());
        }
        Logger.info("VideoEditPresenter", "onActivityResult uri:" + uri.toString());
        addMusicFromUri(uri);
    }

    private void addMusicFromUri(Uri uri) {
        // A URI that resolves to an existing local file is used directly with the fixed track
        // color; anything else is copied on the IO scheduler first.
        String fileAbsPath = MediaUtils.getFilePathFromUri(appContext, uri);
        if (FileUtils.fileExists(fileAbsPath)) {
            LogUtils.log("TesterLog-Music", "从媒体库里选取音乐：" + fileAbsPath);
            com.jalralin.baseutils.utils.Analytics.logEvent(appContext, "audio_type", "common", "");
            Analytics.reportStat(appContext, "SelectMusicResult", "Success", "FileMusic");
            LabelEntry labelEntry = new LabelEntry();
            labelEntry.label = fileAbsPath;
            labelEntry.index = Color.parseColor("#F58826");
            addMusicClip(labelEntry);
            return;
        }

        view.showMusicLoading(true);
        Observable
                .create((ObservableOnSubscribe<RecordInfo>) e -> {
                    // The cache name is derived from the URI string, so a URI that was copied
                    // before reuses the cached file instead of copying again.
                    String newPath = AudioRecorderTask.getCacheFileName(uri.toString());
                    String copyPath = MediaUtils.getCacheDir(appContext) + File.separator + newPath;
                    boolean hasDownLoad = FileUtils.fileExists(copyPath)
                            || MediaUtils.copyCloudUri(appContext, uri, copyPath);
                    RecordInfo recordInfo = AudioRecorderTask.getAudioInfo(appContext, copyPath);
                    Logger.info("VideoEditPresenter", "Download cloud audio to local, result=" + hasDownLoad);

                    // The first failing check emits 4106 for a failed copy, 4107 for unreadable
                    // audio info or 4108 for an unsupported codec.
                    if (!hasDownLoad) {
                        Analytics.reportStat(appContext, "SelectCloudMusic", "Failed", "ERROR_DOWNLOAD_MUSIC_FAILED");
                        e.onError(new AppErrorException(4106, "ERROR_DOWNLOAD_MUSIC_FAILED"));
                    } else if (recordInfo == null) {
                        Analytics.reportStat(appContext, "SelectCloudMusic", "Failed", "ERROR_GET_AUDIO_FILE_INFO_FAILED");
                        e.onError(new AppErrorException(4107, "ERROR_GET_AUDIO_FILE_INFO_FAILED"));
                    } else if (!MediaUtils.isSupportedName(recordInfo.getCodec())) {
                        Analytics.reportStat(appContext, "SelectCloudMusic", "Failed", "ERROR_UNSUPPORTED_AUDIO_FORMAT");
                        e.onError(new AppErrorException(4108, "ERROR_UNSUPPORTED_AUDIO_FORMAT"));
                    }

                    // Only audio with a positive duration is emitted; AAC audio is converted to
                    // .mp4 first, through the muxer and then through ffmpeg when the muxer leaves
                    // no file, and 4109 is emitted when neither produced one.
                    if (recordInfo != null && (long) recordInfo.getDuration() > 0L) {
                        // 检测是否为aac格式，是则转码
                        if (StringUtils.containsIgnoreCase(recordInfo.getCodec(), "aac")) {
                            String newCopyPath = AudioRecorderTask.convertWithMuxer(appContext, copyPath,
                                    ".mp4");
                            if (!FileUtils.fileExists(newCopyPath)) {
                                newCopyPath = AudioRecorderTask.convertWithFfmpeg(appContext, copyPath, ".mp4");
                            }

                            if (!FileUtils.fileExists(newCopyPath)) {
                                e.onError(new AppErrorException(4109, "ERROR_AUDIO_CONVERT_FAILED"));
                            } else {
                                e.onNext(AudioRecorderTask.getAudioInfo(appContext, newCopyPath));
                            }
                        } else {
                            e.onNext(recordInfo);
                        }
                    }

                    // In RxJava, once onError has been called, later onNext and onComplete calls
                    // on the same emitter are dropped.
                    e.onComplete();

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RecordInfo>() {
                    @Override
                    public void accept(RecordInfo recordInfo) {
                        Logger.info("VideoEditPresenter", "从媒体库里选取音乐：" + uri.toString());
                        // A null result is counted as a failed info read, but is still passed to
                        // addAudioClip, which shows the unsupported-file toast.
                        if (recordInfo == null) {
                            Analytics.reportStat(appContext, "SelectCloudMusic", "Failed", "GetAudioFileInfo");
                        } else {
                            Analytics.reportStat(appContext, "SelectCloudMusic", "Success", "GetAudioFileInfo");
                        }

                        String musicName = buildMusicName(recordInfo);
                        addAudioClip(recordInfo, musicName, Color.parseColor("#F58826"));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any error, whether one of the codes above or an exception from the copy,
                        // hides the loading view and shows the same unsupported-file toast.
                        Logger.error("VideoEditPresenter", "Download music failed", throwable);
                        view.showMusicLoading(false);
                        view.showToast(appContext.getResources().getString(R.string.file_not_support));
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        // Completion hides the loading indicator even when nothing was emitted,
                        // for example when the duration was zero.
                        view.showMusicLoading(false);
                    }
                });
    }

    @Override
    public void onPlaybackStateChanged(int playbackState, int playWhenReady, int width, int height) {
        super.onPlaybackStateChanged(playbackState, playWhenReady, width, height);
        switch (playbackState) {
            // Playback state 3 stops all extraction jobs; other states are only handled by the
            // base class.
            case 3:
                if (audioExtractor != null) {
                    audioExtractor.stopAll();
                }
                break;
        }
    }

    private String buildMusicName(RecordInfo recordInfo) {
        // Null or empty paths give null, and addAudioClip then falls back to a name taken from the
        // path.
        return (recordInfo == null || TextUtils.isEmpty(recordInfo.getPath())) ? null :
                StringUtils.truncateSegment(File.separator, recordInfo.getPath(), ".", 5);
    }

    public void addMusicClip(LabelEntry labelEntry) {
        // The label holds a file path and is checked by name before loading; an unsupported name
        // only shows a toast.
        if (!MediaUtils.isSupportedName(labelEntry.label)) {
            ToastUtils.showToast(appContext, appContext.getString(R.string.file_not_support));
            return;
        }

        MusicCallback callback = new MusicCallback();
        // The entry's index carries a color (addMusicFromUri fills it with a parsed color), and
        // the callback hands it to addAudioClip as the clip color.
        callback.setIndex(labelEntry.index);
        mediaStore.load(appContext, labelEntry.label, callback);
    }

    /**
     * Load callback for addMusicClip; its index field holds the track color, not a position.
     */
    private class MusicCallback implements AudioRecorderTask.AudioRecordCallback {
        public int index;

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void onLoadStart() {
            view.showMusicLoading(true);
        }

        @Override
        public void onLoadFinish() {
            view.showMusicLoading(false);
        }

        @Override
        public void onLoaded(RecordInfo info) {
            // The clip is added with no explicit name, so addAudioClip takes the name from the
            // file path.
            addAudioClip(info, null, index);
            view.showMusicLoading(false);
        }
    }

    private boolean isDiskSpaceOk() {
        // True only while no audio clip exists; addAudioClip reads it before adding, so the
        // fade-in flag is set only for the first audio clip.
        return audioClipManager.getCount() <= 0;
    }

    private void addAudioClip(RecordInfo recordInfo, String musicName, int index) {
        // Null info, a zero or negative duration, or a missing file shows the unsupported-file
        // toast and adds nothing.
        if (recordInfo == null || (long) recordInfo.getDuration() <= 0L ||
                !FileUtils.fileExists(recordInfo.getPath())) {
            Logger.info("VideoEditPresenter", "use audio failed," + recordInfo);
            view.showToast(appContext.getResources().getString(R.string.file_not_support));
            return;
        }

        AudioClip audioClip = new AudioClip(null);
        audioClip.path = recordInfo.getPath();
        // The clip starts at the player's current position and covers the whole source, with cut
        // and source ends equal to its duration, at unit volume and speed.
        audioClip.startTime = playbackController.getCurrentPosition();
        audioClip.duration = (long) recordInfo.getDuration();
        audioClip.cutStart = 0L;
        audioClip.cutEnd = audioClip.duration;
        audioClip.sourceEnd = audioClip.duration;
        audioClip.color = index;
        audioClip.volume = 1.0f;
        audioClip.speed = 1.0f;
        audioClip.name = TextUtils.isEmpty(musicName) ?
                StringUtils.substringBetween(File.separator, recordInfo.getPath(), ".") : musicName;

        Logger.info("VideoEditPresenter", "使用音乐：" + recordInfo.getPath());
        Analytics.reportEvent(appContext, "VideoEdit", "Music/Source", recordInfo.getPath());

        // Read before addAudio, because afterwards the count is at least one and the result would
        // always be false.
        boolean showFadeInAnimation = isDiskSpaceOk();
        WaveformDataLoader.INSTANCE.getWaveform(audioClip.path, 0L, audioClip.duration, audioClip.duration);
        // The clip goes into the manager and the player together, so both hold the same clip.
        audioClipManager.addAudio(audioClip);
        playbackController.addAudio(audioClip);
        // The UI step is posted to the handler and so runs after the current main-thread work
        // finishes.
        HandlerUtils.post(() -> finishAddingAudio(showFadeInAnimation, audioClip));
    }

    private void finishAddingAudio(boolean showFadeInAnimation, AudioClip audioClip) {
        Bundle bundle = BundleBuilder.create()
                .putBoolean("Key.Allow.Execute.Fade.In.Animation", showFadeInAnimation)
                .getBundle();

        // The new clip is selected, the music browser closed, and the track panel opened only when
        // it is not already open.
        audioClipManager.selectAudio(audioClip);
        view.removeFragment(MusicBrowserFragment.class);
        if (!view.isShowFragment(VideoTrackFragment.class)) {
            view.showTrackFragment(bundle);
        }
    }

    public void onAudioChanged(ClipPosition data) {
        new AudioClipInfo(audioClipManager.getAudio(data.position));
        // The manager is updated first and the player gets the manager's stored clip, so both hold
        // the same object.
        audioClipManager.update(data.clip, data.position);
        AudioClip audioClip = audioClipManager.getAudio(data.position);
        playbackController.updateAudio(audioClip);
    }

    public void onAudioRemoved(MutableInt mutableInt) {
        // The player removal happens first, while the manager can still return the clip by index;
        // a null clip skips it, but the manager removal still runs.
        AudioClip audioClip = audioClipManager.getAudio(mutableInt.value);
        if (audioClip != null) {
            playbackController.removeAudio(audioClip);
        }
        audioClipManager.removeAudio(mutableInt.value);
    }

    private void handleSaveError(int errorCode) {
        // Codes 4357 and 4358 show non-retryable dialogs and 4868 is only tracked; any other code
        // shows a retryable dialog and clears the stored saving process id.
        switch (errorCode) {
            case 4868:
                EditTracker.track("SaveVideoFailedNoSpace");
                break;
            case 4357:
                view.showSaveFailedDialog(false, view.getString(R.string.original_video_not_found), errorCode);
                EditTracker.track("SaveVideoVideoNotFound");
                break;
            case 4358:
                view.showSaveFailedDialog(false, view.getString(R.string.original_music_not_found), errorCode);
                EditTracker.track("SaveVideoFailedMusicNotFound");
                break;
            default:
                view.showSaveFailedDialog(true, view.getString(R.string.video_convert_failed_hint2), errorCode);
                // Only logs when hardware muxing was on and the code is not 100; no setting is
                // changed here.
                if (SavePrefs.isHardwareMuxEnabled(appContext)
                        && errorCode != 100) {
                    Logger.info("VideoEditPresenter", "VideoSwitchToFfmpegMux");
                }
                AppPreferences.setSavingProcessId(appContext, -1);
                break;
        }
    }

    private String getSaveErrorMessage(int code) {
        // Codes 6403, 6406 and 6404 pick their own messages; any other code falls back to the
        // video-not-found message.
        if (code == 6403) {
            return appContext.getString(R.string.original_video_not_found);
        } else if (code == 6406) {
            return appContext.getString(R.string.original_image_not_found);
        } else if (code == 6404) {
            return appContext.getString(R.string.original_music_not_found);
        } else {
            return appContext.getString(R.string.original_video_not_found);
        }
    }

    /**
     * Save video start, will execute the following steps:
     * 1. Validate files
     * 2. Convert video
     */
    public boolean startSaveVideo(final int videoSize, final int videoWidth, final int videoHeight,
                                  final int bitrate) {
        Logger.info("VideoEditPresenter", "videoSize=" + videoSize + ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight);

        // A result of 0 means every input is present; 6405 uses the general error dialog, and any
        // other code shows the validation dialog with 4106 and a message from getSaveErrorMessage.
        int resultCode = validateInputFiles();
        if (resultCode != 0) {
            if (resultCode == 6405) {
                view.showErrorDialog(resultCode, getErrorMessage(resultCode));
            } else {
                view.showValidateFailedDialog(4106, resultCode, getSaveErrorMessage(resultCode));
            }
            return false;
        }

        // hasEnoughSpace shows its own dialog, so returning false here needs no further message.
        if (!hasEnoughSpace(bitrate)) {
            return false;
        }

        // The player is released and the providers detached before the save starts; both failure
        // paths below call restoreVideoPlayer to rebuild them.
        processDestroy();
        view.showProgress(true);

        Trace.trackFeatures(appContext);
        Trace.trackSaveFeature("Start");
        Observable
                .fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() {
                        // saveVideo runs on the IO scheduler, and its code is delivered on the
                        // main thread.
                        return saveVideo(videoWidth, videoHeight, bitrate);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer code) {
                        // Runs on the main thread after saveVideo returns; onSaveResult throws
                        // AppErrorException for unhandled codes.
                        SavePrefs.markSaveFinished(appContext);
                        ReportUtils.appendLog("VideoEditActivity::saveVideo result:" + code);
                        // In RxJava, an exception thrown from this onNext consumer disposes the
                        // stream and goes to the error consumer below, which handles it with
                        // handleSaveError.
                        onSaveResult(code);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.info("VideoEditPresenter", MediaUtils.getStackTraceString(throwable));
                        com.jalralin.baseutils.utils.Analytics.logEvent(appContext, "video_save_error", "", "");
                        // App errors carry a code that picks the dialog; any other throwable is
                        // reported with its message and gets no dialog.
                        if (throwable instanceof AppErrorException) {
                            handleSaveError(((AppErrorException) throwable).getErrorCode());
                        } else {
                            ErrorReporter.reportError(appContext, throwable, false, null, false);
                            ReportLogger.reportError(throwable.getMessage());
                        }
                        // The player is reset and rebuilt from the managers, then moved back to
                        // restorePositionUs.
                        playbackController.reset();
                        restoreVideoPlayer();
                        view.showProgress(false);
                        seekToTime(restorePositionUs, true, true);
                    }
                });

        return true;
    }

    private void restoreVideoPlayer() {
        // Rebuilds the player from the managers and re-attaches the providers and size listener
        // removed by processDestroy.
        final int currentIndex = getCurrentClipIndex();
        Logger.info("VideoEditPresenter", "restoreVideoPlayer, currentClipIndex=" + currentIndex
                + ", clipSize=" + mediaClipManager.size());

        restorePlayer(currentIndex);

        view.setSelectedClip(mediaClipManager.getSelectedIndex());
        audioClipManager.setSupplementProvider(audioSupplement);
        graphicItemManager.setDataSource(graphicSupplement);
        clipManager.addSizeChangeListener(mediaListener);
        view.setTotalDuration(TimeFormatUtils.formatMicros(getDurationUs()));
    }

    private void onSaveResult(final Integer result) {
        view.showProgress(false);
        // The last-save flag is true only for -201, the code saveVideo returns when the build
        // succeeds.
        AppPreferences.setLastSaveSuccess(appContext, result == -201);
        switch (result) {
            // Codes 6403 and 6404 show a non-retryable dialog and rebuild the player here, without
            // going through the error consumer.
            case 6403:
                view.showSaveFailedDialog(false, appContext.getString(R.string.original_video_not_found), result);
                playbackController.reset();
                restoreVideoPlayer();
                seekToTime(restorePositionUs, true, true);
                break;
            case 6404:
                view.showSaveFailedDialog(false, appContext.getString(R.string.original_music_not_found), result);
                playbackController.reset();
                restoreVideoPlayer();
                seekToTime(restorePositionUs, true, true);
                break;
            case -201:
                // On success the clip state is saved and the view gets the built parameters.
                mediaClipManager.saveState();
                view.onSaveFinished(false, lastSavedVideo);
                break;
            default:
                ReportLogger.reportError(result.intValue());
                // Every other code is reported, except 4868 when the save folder still shows free
                // space; the throw then goes to the stream's error consumer.
                if (result != 4868 ||
                        com.jalralin.baseutils.utils.StorageUtils.getAvailableSpace(
                                AppPreferences.getSaveFolder(appContext)) <= 0L) {
                    ErrorReporter.reportError(appContext, new Exception(
                                    "Fake Exception:Failed to init:" + result),
                            false, null, false);
                }
                throw new AppErrorException(result.intValue());
        }
    }

    private void cleanupSaveTemp() {
        // Clears the saving flag and stored results, then deletes the ".h264" and ".h" side files
        // next to the last output path when one exists.
        SavePrefs.clearSaveState(appContext);
        SavePrefs.setSaving(appContext, false);
        SavePrefs.resetSaveResult(appContext);
        AppPreferences.getPreferences(appContext).edit().remove("saveVideoResult").apply();

        if (lastSavedVideo != null) {
            FileUtils.deleteFile(lastSavedVideo.outputPath + ".h264");
            FileUtils.deleteFile(lastSavedVideo.outputPath + ".h");
        }
    }

    private boolean hasEnoughSpace(int bitrate) {
        long neededMB = getNeededSpaceMb(bitrate);
        // The need in MB is converted to bytes before comparison; for example 58 MB needs
        // 60,817,408 bytes free.
        if (com.jalralin.baseutils.utils.StorageUtils.getAvailableSpace(AppPreferences.getSaveFolder(appContext)) < neededMB * 1024 * 1024) {
            view.showNoSpaceDialog(neededMB);
            long availableSpace = com.jalralin.baseutils.utils.StorageUtils.getAvailableSpace(AppPreferences.getSaveFolder(appContext));
            Logger.info("VideoEditPresenter", "NoEnoughSpace/NeededSpace=" + neededMB +
                    "M, AvailableSpace=" + (availableSpace / 1024 / 1024) + "M");
            Analytics.reportStat(appContext, "VideoEditActivity", "SaveFailed", "NoSpace");
            return false;
        }
        return true;
    }

    private int getNeededSpaceMb(int bitrate) {
        // Whole seconds of the total duration, times bitrate plus 128, times 1.2, divided by 1024
        // and by 8, plus 10, rounded and doubled: 60 s at bitrate 2000 gives 60 × 2128 × 1.2 /
        // 1024 / 8 ≈ 18.70, plus 10 ≈ 28.70, rounded to 29 and doubled to 58. Durations under one
        // second count as zero seconds, which gives 20.
        return Math.round(mediaClipManager.getTotalDuration() / 1000000L
                * (bitrate + 128.0F) * 1.2F / 1024.0F / 8.0F + 10.0F) * 2;
    }

    /**
     * Runs on the IO scheduler from startSaveVideo; returns -201 when the output parameters were
     * built, otherwise the AppErrorException error code, and 1 never leaves this method.
     */
    private int saveVideo(int videoWidth, int videoHeight, int bitrateInMbs) {
        Logger.info("VideoEditPresenter", "saveVideo");

        // Get saved file path
        String savedPath = SaveUtils.getVideoSavePath(appContext);
        int resultCode;

        // clear save data before save
        SavePrefs.resetSaveResult(appContext);
        // Stored results from an earlier save are cleared first, so reportSaveResult cannot read a
        // stale value later.
        AppPreferences.getPreferences(appContext).edit().remove("saveVideoResult").apply();

        // Hardware muxing is on unless software muxing is preferred, and forcing hardware muxing
        // overrides that preference.
        boolean showHardwareMux =
                !AppPreferences.isSoftwareMuxPreferred(appContext) || AppPreferences.isHardwareMuxForced(appContext);

        SavePrefs.setHardwareMuxEnabled(appContext, showHardwareMux);

        try {
            // The output size is picked from the requested width and height and the project's
            // current ratio.
            ImageSize resolution = SaveVideoHelper.pickOutputSize(appContext, videoWidth, videoHeight, mediaClipManager.getCurrentRatio());

            SaveParamBuilder builder = new SaveParamBuilder(appContext,
                    mediaClipManager, audioClipManager, ItemManager.getInstance(appContext).getItems(),
                    AppPreferences.getSaveConfig(appContext));
            builder.setOutputPath(savedPath);
            builder.setWidth(resolution.getWidth());
            builder.setHeight(resolution.getHeight());

            // Only AppErrorException is caught here; any other exception leaves the callable and
            // reaches the stream's error consumer.
            lastSavedVideo = builder.build();
            lastSavedVideo.bitRate = bitrateInMbs;
            resultCode = 1;
        } catch (AppErrorException ex) {
            ex.printStackTrace();
            resultCode = ex.getErrorCode();
        }

        // Whatever the outcome, the engine is released and the temporary save state cleared before
        // the result is returned.
        VideoEditor.release();

        cleanupSaveTemp();

        if (lastSavedVideo != null) {
            // The duration range is taken from the total duration in whole seconds and sent to
            // both analytics and the save reporter.
            com.jalralin.baseutils.utils.Analytics.logEvent(appContext, "video_save_duration", MediaUtils.getDurationRange((int) (lastSavedVideo.totalDuration / 1000000L)), "");

            SaveReporter.reportSaveDuration(MediaUtils.getDurationRange((int) (lastSavedVideo.totalDuration / 1000000L)));
        }

        // -201 reports a finished save to the caller
        if (resultCode == 1) {
            // On success the side files of this output are deleted before -201 is returned.
            FileUtils.deleteFile(lastSavedVideo.outputPath + ".h264");
            FileUtils.deleteFile(lastSavedVideo.outputPath + ".h");
            return -201;
        }

        return resultCode;
    }

    @Override
    public void onClipChanged(int currentIndex, int previousIndex) {
        super.onClipChanged(currentIndex, previousIndex);
        // The view's selection follows the clip the player moved to.
        view.setSelectedClip(currentIndex);
    }

    public void resetAndDelay(boolean shouldSaveWorkspace) {
        // The workspace flag is stored before onDestroy runs; after onDestroy the player is
        // released, and the editor closes one second later through the handler.
        this.shouldSaveWorkspace = shouldSaveWorkspace;
        onDestroy();
        view.prepareExit();
        HandlerUtils.postDelayed(() -> refreshView(), TimeUnit.SECONDS.toMillis(1));
    }

    private void refreshView() {
        view.exitEditor();
    }

    public void removeWatermarkAndExit() {
        // The front graphic item is taken as the watermark and deleted when present; the editor
        // then exits, the ad is hidden and watermark state 1 is set.
        WatermarkItem watermarkItem = graphicItemManager.getFrontItem();
        if (watermarkItem != null) {
            graphicItemManager.deleteItem(watermarkItem);
        }
        view.exitEditor();
        view.setAdVisible(false);
        view.setWatermarkState(1);
    }

    public void pauseAndExit() {
        // Playback pauses before teardown and the workspace is not saved.
        pausePlayback();
        resetAndDelay(false);
    }

    public boolean showExitDialog(AppCompatActivity activity) {
        // Playback pauses before the dialog; confirming exits without saving the workspace,
        // cancelling only closes the dialog, and true is returned in both cases.
        pausePlayback();
        new AlertDialog.Builder(
                new ContextThemeWrapper(activity, com.welrolin.screenrecorder.R.style.AlertDialogDark))
                .setMessage(R.string.exit_before_save_dlg_title)
                .setPositiveButton(R.string.exit_before_save_dlg_confirm, (dialog, which) -> {
                    onExitConfirmed(dialog, which);
                })
                .setNegativeButton(R.string.cancel, null).show();
        return true;
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        resetAndDelay(false);
    }

    private void reportSaveResult() {
        // Reports the previous save only when its stored process id equals this process id, then
        // resets the id to -1 so the same result is not reported twice.
        int savingPosition = AppPreferences.getSavingProcessId(appContext);
        boolean isFree = isRemoveAdsEnabled();

        int resultCode = SavePrefs.getSaveResult(appContext);

        if (savingPosition != android.os.Process.myPid()) {
            return;
        }

        if (savingPosition != -1) {
            // -100 counts as a failure with no notification, any positive result as success, and
            // anything else as an ordinary failure.
            if (resultCode == -100) {
                com.jalralin.baseutils.utils.Analytics.logEvent(appContext, "video_save_error", "", "");
                ReportLogger.reportSaveUnfinished(isFree);

                EditTracker.track("SaveVideoFailedWithoutNotification");

                if (isFree) {
                    ReportLogger.reportFreeError(5123);
                } else {
                    ReportLogger.reportError(4866);
                }
                Logger.info("VideoEditPresenter", "FailedWithoutNotification");

            } else if (resultCode > 0) {
                com.jalralin.baseutils.utils.Analytics.logEvent(appContext, "video_save_success", "", "");

                ReportLogger.reportSaveSuccess(isFree);
                ReportLogger.reportSaveCompleted(isFree);

            } else {
                ReportLogger.reportSaveFailed(isFree);
            }
            AppPreferences.setSavingProcessId(appContext, -1);
        }
    }

    private boolean isAdEnabled() {
        // Ads are on unless the "kmgJSgyY" preference is true.
        return !PrefsUtils.getBoolean2("kmgJSgyY", false);
    }

    public BannerAdManager showPromote(Activity activity, ViewGroup viewGroup,
                                       String normalAdId) {
        // When ads are off the ad view is hidden and null is returned, so callers must allow for
        // no banner manager.
        if (!isAdEnabled()) {
            view.setAdVisible(false);
            return null;
        }

        String entry = "VideoEdit";
        String adId = "YOUR_AD_UNIT_ID";
        return showBannerAd(activity, viewGroup, adId, entry, normalAdId);
    }

    public void seekToClip(int position, long relativeTimeMs) {
        // Playback pauses first; an index with no clip stops there, and only clips the extractor
        // handles are seeked through it.
        pausePlayback();
        MediaClip mediaClip = mediaClipManager.getClip(position);
        if (mediaClip == null) return;

        if (isClipExtracting(mediaClip)) {
            audioExtractor.seekTo(position, relativeTimeMs);
        }
    }

    @Override
    public void scrubToClip(int clipIndex, long relativeMs, int left, boolean outSidePlayer) {
        super.scrubToClip(clipIndex, relativeMs, left, outSidePlayer);

        MediaClip clip = mediaClipManager.getClip(clipIndex);
        if (clip == null) return;
        // The clip-relative time is converted to timeline time; extractor clips set the player
        // position directly and let the extractor play, while other clips seek the player without
        // resuming playback.
        long globalMs = convertToGlobalTime(clipIndex, relativeMs);

        if (isClipExtracting(clip)) {
            playbackController.setCurrentPosition(globalMs);
            audioExtractor.beginPlayback(clipIndex, relativeMs, left, outSidePlayer);
            seekEnd(globalMs);
        } else {
            seekToTime(globalMs, false, false);
        }
    }

    @Override
    public void seekToClipEnd(int clipIndex, long relativeMs, boolean outSidePlayer) {
        super.seekToClipEnd(clipIndex, relativeMs, outSidePlayer);

        // Only extractor clips are moved here: the player position is set to the global time and
        // the extractor seeks inside the clip.
        if (isClipExtracting(mediaClipManager.getClip(clipIndex))) {
            long globalMs = convertToGlobalTime(clipIndex, relativeMs);
            playbackController.setCurrentPosition(globalMs);
            audioExtractor.seekTo(clipIndex, relativeMs);
        }
    }

    public void syncClipPosition(int clipIndex, long relativeMs) {
        // Same update as in seekToClipEnd without calling the base class, so it can be used to
        // keep the player and extractor in step.
        if (isClipExtracting(mediaClipManager.getClip(clipIndex))) {
            long globalMs = convertToGlobalTime(clipIndex, relativeMs);
            playbackController.setCurrentPosition(globalMs);
            audioExtractor.seekTo(clipIndex, relativeMs);
        }
    }

    public int getNextClip() {
        // Always -1.
        return -1;
    }

    @Override
    public String getTag() {
        return "VideoEditPresenter";
    }

}
