/*
 * Shared presenter logic for video editing screens: it binds the singleton player, clip and audio
 * managers, converts times between the whole timeline and single clips, and drives seeking. Each
 * seek hides the edit overlay and posts delayed runnables through HandlerUtils: seekStopRunnable
 * re-shows the overlay once playback runs, and ForceSeekRunnable repeats a non-forced seek.
 * startPlayFrom, seekToTime and seekToClipTime cancel both runnables before seeking. Player
 * callbacks arrive through onSizeChanged and onPositionChanged after registerListeners, and update
 * the play button, watermark and time labels; the seeking flag set during scrubs holds the labels
 * back. The class also checks whether input files exist and saves or restores the playback
 * position.
 */
package com.jalralin.mvp.presenter;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.ProjectData;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.PurchasePrefs;
import com.jalralin.instashot.fragment.video.RemoveAdsFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.animation.VideoAnimationFragment;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.view.BaseEditView;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.Analytics;
import unnamed.BaseEditPresenter;
import unnamed.FragmentRequest;

public abstract class BaseVideoPresenter<V extends BaseEditView> extends BaseEditPresenter<V>
        implements PlaybackCallbacks {
    /**
     * Result codes of validateInputFiles. Zero means every referenced file was found. 6405 is
     * returned when mediaClipManager.removeMissingClips() reports true, and the other codes name
     * the kind of file found missing.
     */
    private static final int ERROR_NEEDREMOVE_NOTREMOVED = 0;
    private static final int ERROR_NEEDREMOVE_VIDEO = 6403;
    private static final int ERROR_NEEDREMOVE_AUDIO = 6404;
    private static final int ERROR_NEEDREMOVE_CLIPS = 6405;
    private static final int ERROR_NEEDREMOVE_BACKGROUND = 6406;

    // 十毫秒
    private static final long SEEK_THRESHOLD_US = TimeUnit.MILLISECONDS.toMicros(10);
    // 当前是否在预览画面拖动进度条
    boolean seeking = false;
    // 用于恢复的播放位置
    long restorePositionUs = -1L;
    /**
     * There is one shared instance. Each non-forced seek overwrites its fields and reposts it, and
     * the seek methods remove it before posting, so only the latest repeated seek stays pending.
     */
    final ForceSeekRunnable forceSeekRunnable = new ForceSeekRunnable();
    private final Runnable seekStopRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs 500 ms after a seek, or 400 ms after a repeated seek. It re-shows the edit
            // overlay and clears loading only if the player is playing by then.
            if (playbackController.isPlaying()) {
                view.setEditVisible(true);
                view.setLoading(false);
            }
        }
    };

    VideoPlayerManager playbackController;
    AudioClipManager audioClipManager;

    MediaClipManager mediaClipManager;
    /** The player and the clip list under the names some presenters use. */
    VideoPlayerManager mPlayer;
    VideoPlayerManager mVideoPlayer;
    MediaClipManager mMediaClipManager;

    public BaseVideoPresenter(@NonNull V view) {
        super(view);

        playbackController = VideoPlayerManager.getInstance();
        audioClipManager = AudioClipManager.getInstance(appContext);
        mediaClipManager = MediaClipManager.getInstance(appContext);
        // The aliases are assigned once, so replacing playbackController later would not update
        // mPlayer or mVideoPlayer.
        mPlayer = mVideoPlayer = playbackController;
        mMediaClipManager = mediaClipManager;
    }

    /**
     * 校验资源文件有没有在本地存在
     */
    int validateInputFiles() {
        // Audio files are checked first and clip files after them, so when both kinds are missing
        // the clip result overwrites ERROR_NEEDREMOVE_AUDIO. Each loop stops at its first missing
        // file.
        int deleteResult = ERROR_NEEDREMOVE_NOTREMOVED; //默认所有文件完好

        for (AudioClip audio : audioClipManager.getAudioClips()) {
            if (!FileUtils.fileExists(audio.path)) {
                Logger.log("BaseVideoPresenter", "InputAudioFile " + audio.path + " does not exist!");
                deleteResult = ERROR_NEEDREMOVE_AUDIO;
                break;
            }
        }

        for (MediaClipInfo mediaClipInfo : mediaClipManager.getMediaClips()) {
            if (!FileUtils.fileExists(mediaClipInfo.getVideoClip().getPath())) {
                Logger.log("BaseVideoPresenter", "InputVideoFile " + mediaClipInfo.getVideoClip().getPath() + " does not exist!");
                deleteResult = ERROR_NEEDREMOVE_VIDEO;
                break;
            }
            // An empty background path is not checked.
            if (!TextUtils.isEmpty(mediaClipInfo.getBackgroundPath()) && !FileUtils.fileExists(mediaClipInfo.getBackgroundPath())) {
                Logger.log("BaseVideoPresenter", "InputBackgroundFile " + mediaClipInfo.getBackgroundPath() + " does not exist!");
                deleteResult = ERROR_NEEDREMOVE_BACKGROUND;
                break;
            }
        }

        // Trace: a missing clip video gives 6403. If removeMissingClips() then returns true, the
        // method returns 6405; otherwise 6403 reaches the final return. Every branch returns
        // either 6405 or the unchanged deleteResult.
        if (deleteResult != ERROR_NEEDREMOVE_NOTREMOVED) {
            if (mediaClipManager.removeMissingClips()) {
                return ERROR_NEEDREMOVE_CLIPS;
            } else if (deleteResult == ERROR_NEEDREMOVE_BACKGROUND) {
                return deleteResult;
            } else if (deleteResult == ERROR_NEEDREMOVE_AUDIO && audioClipManager.hasAudioClips()) {
                return ERROR_NEEDREMOVE_AUDIO;
            }
        }

        return deleteResult;
    }

    /**
     * 获取要预览的比例
     */
    Rect getPreviewRect() {
        float ratio = (float) mediaClipManager.getSpeed();
        return clipManager.getRectForRatio(ratio);
    }

    //按比例ratio更新预览区域大小
    void updateLayout(int index, float ratio) {
        // r1 is the preview rectangle for the requested ratio. The shorter side of the square
        // (ratio 1) rectangle is the reference size passed to updateWatermarkAlpha, together with
        // r1's size.
        Rect r1 = clipManager.getRectForRatio(ratio);
        Rect r2 = clipManager.getRectForRatio(1f);

        int minSize = Math.min(r2.width(), r2.height());
        view.setEditSize(r1.width(), r1.height());
        // These are the same steps as refreshPreview, except that adjust receives false here and
        // no render is posted.
        lifecycleHelper.adjust(r1, false);
        updateWatermarkAlpha(minSize, r1.width(), r1.height());
    }

    public void setAspectRatio(float ratio) {
        // The layout is updated before the ratio is stored. applySpeed runs only when the value
        // differs from getSpeed(), so repeating the same ratio only redoes the layout.
        updateLayout(view.getSelectedIndex(), ratio);

        if (mediaClipManager.getSpeed() != ratio) {
            mediaClipManager.applySpeed(ratio);
        }
    }

    //把当前时间线的时间转化为某个clip内的时间
    public long convertToClipTime(int currentClipIndex, long globalTimeUs) {
        // Index -1 means the time is already on the global timeline, so it passes through
        // unchanged.
        if (currentClipIndex == -1) {
            // 如果传入值是-1，直接返回
            return globalTimeUs;
        }

        long clipStartTimeUs = mediaClipManager.getClipStartTime(currentClipIndex);

        long result = globalTimeUs - clipStartTimeUs;
        MediaClip currentClip = mediaClipManager.getClip(currentClipIndex);

        // A time at or past the clip's end is pulled back by 1 µs unless this is the last clip,
        // which keeps it below the clip's duration. Example: clip 1 of 3 starts at 3,000,000 µs
        // and lasts 2,000,000 µs; a global time of 5,000,000 µs gives 1,999,999. The result is
        // never negative.
        if (currentClip != null && result >= currentClip.getDuration()) {
            if (currentClipIndex < mediaClipManager.getClipCount() - 1) {
                result -= 1;
            }
        }
        return Math.max(0L, result);
    }

    //把某个clip的时间转变成当前时间线的时间
    long convertToGlobalTime(int currentClipIndex, long timeUs) {
        // Index -1 returns timeUs unchanged. Otherwise the clip's start time is added, so 500,000
        // µs into a clip starting at 3,000,000 µs becomes 3,500,000 µs.
        long clipStartTimeUs = mediaClipManager.getClipStartTime(currentClipIndex);
        return (currentClipIndex != -1) ? timeUs + clipStartTimeUs : timeUs;
    }

    /**
     * 开始从头播放
     *
     * @param clipIndex 从几号视频开始播放
     */
    void startPlayFrom(int clipIndex) {
        // Both pending runnables are cancelled first, so an earlier delayed repeated seek cannot
        // move the player away from the new clip start. The overlay stays hidden until
        // seekStopRunnable runs 500 ms later and finds the player playing.
        if (playbackController == null) {
            return;
        }
        HandlerUtils.removeCallbacks(seekStopRunnable);
        HandlerUtils.removeCallbacks(forceSeekRunnable);

        view.setEditVisible(false);
        view.setLoading(false);

        playbackController.seekTo(clipIndex, 0, true);
        HandlerUtils.postDelayed(seekStopRunnable, 500);
        view.showEditTime(clipIndex, 0);
    }

    /**
     * 拖动预览画面，指定seek到某处
     *
     * @param timeUs 需要seek到的视频的时间
     */
    void seekToTime(long timeUs, boolean forcePlay, boolean runAsync) {
        // Negative times and a missing player are ignored. timeUs is global, which is why the
        // player gets clip index -1. With forcePlay, seekStopRunnable follows after 500 ms.
        // Without it, forceSeekRunnable repeats the same seek after 500 ms with runAsync true,
        // then posts seekStopRunnable 400 ms later.
        if (playbackController == null || timeUs < 0) {
            return;
        }
        HandlerUtils.removeCallbacks(seekStopRunnable);
        HandlerUtils.removeCallbacks(forceSeekRunnable);

        view.setEditVisible(false);
        view.setLoading(false);
        view.setEditTime(timeUs);
        view.setEditMode(1);
        playbackController.seekTo(-1, timeUs, runAsync);
        if (forcePlay) {
            HandlerUtils.postDelayed(seekStopRunnable, 500);
        } else {
            // 设置需要seek到的时间
            forceSeekRunnable.setClipIndex(-1);
            forceSeekRunnable.setSeekTime(timeUs);
            forceSeekRunnable.setPendingSeek(timeUs);
            HandlerUtils.postDelayed(forceSeekRunnable, 500);
        }
    }

    /**
     * Only the view's edit time and mode change here. Unlike seekToTime, this neither moves the
     * player nor cancels pending runnables.
     */
    void seekPreview(long timeUs) {
        if (playbackController == null || timeUs < 0) {
            return;
        }

        view.setEditVisible(false);
        view.setLoading(false);
        view.setEditTime(timeUs);
        view.setEditMode(1);
    }

    /**
     * 拖动预览画面，指定seek到某个clip的某处
     *
     * @param currentClipIndex 指定的clip的index
     * @param clipTimeUs       需要seek到的某个clip的视频时间
     */
    void seekToClipTime(int currentClipIndex, long clipTimeUs, boolean forcePlay, boolean runAsync) {
        // The flow matches seekToTime, but the view gets the global time from convertToGlobalTime
        // while the player gets the clip index and the clip-relative time.
        if (playbackController == null || clipTimeUs < 0) {
            return;
        }
        long globalTimeUs = convertToGlobalTime(currentClipIndex, clipTimeUs);

        HandlerUtils.removeCallbacks(seekStopRunnable);
        HandlerUtils.removeCallbacks(forceSeekRunnable);

        view.setEditVisible(false);
        view.setLoading(false);
        view.setEditTime(globalTimeUs);
        view.setEditMode(1);
        playbackController.seekTo(currentClipIndex, clipTimeUs, runAsync);
        if (forcePlay) {
            HandlerUtils.postDelayed(seekStopRunnable, 500);
        } else {
            // The clip index is set so the retry seeks within the same clip.
            forceSeekRunnable.setClipIndex(currentClipIndex);
            forceSeekRunnable.setSeekTime(clipTimeUs);
            HandlerUtils.postDelayed(forceSeekRunnable, 500);
        }
    }

    public void pausePlayback() {
        if (playbackController != null) {
            playbackController.pause();
        }
    }

    /**
     * Repeats the last non-forced seek. The callers set clipIndex -1 with a global seekTimeUs, or
     * a real index with a time relative to that clip.
     */
    private class ForceSeekRunnable implements Runnable {
        int clipIndex = -1;
        long seekTimeUs = 0;
        long pendingSeekUs = -1;

        void setSeekTime(long timeUs) {
            seekTimeUs = timeUs;
        }

        void setPendingSeek(long pendingSeekUs) {
            this.pendingSeekUs = pendingSeekUs;
        }

        void setClipIndex(int clipIndex) {
            this.clipIndex = clipIndex;
        }

        @Override
        public void run() {
            if (playbackController != null) {
                Logger.log("BaseVideoPresenter", "forceSeekTo:" + seekTimeUs);
                playbackController.seekTo(clipIndex, seekTimeUs, true);
                HandlerUtils.postDelayed(seekStopRunnable, 400);
            }
        }
    }

    /**
     * @return 获取剪影列表的总时长
     */
    public long getDurationUs() {
        return mediaClipManager.getTotalDuration();
    }

    /**
     * @return 获取视频列表数量
     */
    public int getClipCount() {
        return mediaClipManager.getClipCount();
    }

    /**
     * 更新播放按钮的状态
     */
    public void updatePlayButton() {
        // Reads the player's numeric state. State 2 shows loading while not playing and enables
        // editing once the position is non-zero. State 3 clears loading. State 4 shows loading
        // while not playing and disables editing. Any other state leaves the view unchanged.
        int state = playbackController.getState();
        long currentPosition = playbackController.getCurrentPosition();
        switch (state) {
            case 2:
                view.setLoading(!playbackController.isPlaying());
                view.setEditEnabled(currentPosition != 0);
                break;
            case 3:
                view.setLoading(false);
                break;
            case 4:
                view.setLoading(!playbackController.isPlaying());
                view.setEditEnabled(false);
                break;
        }
    }

    protected void refreshClip(int index) {
        // The index is passed as the exclude set, so every clip except that index is handed to the
        // player again.
        updateClips(Collections.singleton(index));
    }

    protected void updateClips(@Nullable Set<Integer> excludes) {
        // A null excludes set re-adds every clip at its own index. A missing video file is only
        // logged; the clip is still added.
        for (int i = 0; i < mediaClipManager.getClipCount(); i++) {
            MediaClip clip = mediaClipManager.getClip(i);

            if (!FileUtils.fileExists(clip.getVideoClip().getPath())) {
                Logger.log("BaseVideoPresenter", "File " + clip.getVideoClip().getPath() + " does not exist!");
            }

            if (excludes == null) {
                playbackController.addClip(clip, i);
            } else {
                if (!excludes.contains(i)) {
                    playbackController.addClip(clip, i);
                }
            }
        }
    }

    protected void syncClipOrder(int previousIndex) {
        for (int i = 0; i < mediaClipManager.getClipCount(); i++) {
            if (previousIndex > i) {
                playbackController.seekToClip(0);
            } else if (previousIndex < i) {
                playbackController.seekToClip(1);
            }
        }
    }

    int getRestoreClipIndex() {
        return AppPreferences.getSavedClipIndex(appContext) == -1
                ? AppPreferences.getSavedClipTime(appContext) : -1;
    }

    /**
     * Default hooks for subclasses: no seek in progress, seeking allowed, and cancel or apply not
     * handled (false). ImageDurationPresenter overrides processCancel and processApply.
     */
    public boolean isSeekInProgress() {
        return false;
    }

    public boolean canSeek() {
        return true;
    }

    public boolean processCancel() {
        return false;
    }

    public boolean processApply() {
        return false;
    }

    public void onWatermarkClick(BaseItem baseItem) {
        // Only taps on the front item count. A tap while the player is in state 3 only pauses.
        // Otherwise a sticky FragmentRequest opens RemoveAdsFragment with the given animations,
        // and the tap is sent to Analytics.
        if (!ItemUtils.isFrontItem(baseItem)) {
            return;
        }

        if (playbackController.getState() == 3) {
            playbackController.pause();
            return;
        }

        Logger.log("BaseVideoPresenter", "点击水印");
        eventBus.postSticky(new FragmentRequest(
                RemoveAdsFragment.class,
                null,
                R.anim.anim_default,
                R.anim.bottom_out, true, true));

        Analytics.trackClick("EditActivityPage", "Watermark");
    }

    public void onBorderItemSelected(final BaseItem baseItem) {
        // Ignored while VideoTextFragment or VideoAnimationFragment is shown. Otherwise a
        // BorderItem clears the graphic selection and sets edit mode 1; other item types are left
        // alone.
        boolean isFragmentShow = view.isFragmentShown(VideoTextFragment.class);
        if (isFragmentShow) {
            return;
        }

        isFragmentShow = view.isFragmentShown(VideoAnimationFragment.class);
        if (isFragmentShow) {
            return;
        }

        if (baseItem instanceof BorderItem) {
            graphicItemManager.clearSelection();
            view.setEditMode(1);
        }
    }

    @Override
    protected ProjectData createProjectState() {
        // Starts from the base snapshot and adds speed, aspect ratio, total duration, clip infos,
        // audio count and one video path per clip, in clip order.
        ProjectData projectData = super.createProjectState();
        projectData.speed = mediaClipManager.getSpeed();
        projectData.aspectRatio = mediaClipManager.getAspectRatio();
        projectData.totalDuration = mediaClipManager.getTotalDuration();
        projectData.clipInfos = mediaClipManager.getClipInfoList();
        projectData.audioCount = audioClipManager.getAudioCount();
        projectData.paths = new ArrayList<>();
        for (int i = 0; i < mediaClipManager.getClipCount(); i++) {
            MediaClip clip = mediaClipManager.getClip(i);
            projectData.paths.add(clip.getVideoClip().getPath());
        }
        return projectData;
    }

    boolean isPlayerReady() {
        return playbackController == null || playbackController.isPlaying();
    }

    @Override
    public void onPause() {
        // Audio state is saved before the base class pauses.
        if (audioClipManager != null) {
            audioClipManager.saveState(appContext);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** The player's state callback, under the name the presenters override. */
    @Override
    public void onSizeChanged(int state, int current, int total, int width) {
        onPlaybackStateChanged(state, current, total, width);
    }

    public void onPlaybackStateChanged(int state, int current, int total, int width) {
        // The play button is refreshed for every state first. State 1 hides the overlay and
        // schedules seekStopRunnable. States 2 and 4 cancel it, hide the overlay and call
        // updateWatermarkVisibility(true). State 3 does the same with false.
        updatePlayButton();

        switch (state) {
            case 1:
                scheduleSeekStop();
                break;
            case 2:
                hideSeekIndicator();
                updateWatermarkVisibility(true);
                break;
            case 3:
                hideSeekIndicator();
                updateWatermarkVisibility(false);
                break;
            case 4:
                hideSeekIndicator();
                updateWatermarkVisibility(true);
                break;
        }
    }

    private void scheduleSeekStop() {
        // Cancelling both runnables before reposting leaves a single pending seekStopRunnable and
        // drops any pending repeated seek.
        HandlerUtils.removeCallbacks(seekStopRunnable);
        HandlerUtils.removeCallbacks(forceSeekRunnable);

        view.setEditVisible(false);
        view.setLoading(false);
        HandlerUtils.postDelayed(seekStopRunnable, 500);
    }

    private void hideSeekIndicator() {
        HandlerUtils.removeCallbacks(seekStopRunnable);
        view.setEditVisible(false);
    }

    @Override
    public void onPositionChanged(long globalCurrentUs) {
        // Every update is stored as the restore position. The clip index and time labels change
        // only while seeking is false and the position resolves to a clip index of 0 or more. The
        // edit time is set regardless.
        setRestorePosition(globalCurrentUs);

        MediaClip currentClip = mediaClipManager.getClipAtTime(globalCurrentUs);
        int currentIndex = mediaClipManager.indexOfClip(currentClip);
        if (!seeking && currentIndex >= 0) {
            long currentClipTimeUs = convertToClipTime(currentIndex, globalCurrentUs);

            view.showEditTime(currentIndex, currentClipTimeUs);
            view.showEditLabel(globalCurrentUs, TimeFormatUtils.formatMillisWithDecimal(globalCurrentUs));
        }

        view.setEditTime(computeSeekTime(globalCurrentUs));
        view.setEditMode(1);
    }

    private long computeSeekTime(long currentPos) {
        // At or past the total duration, the time is pulled back by SEEK_THRESHOLD_US (10,000 µs).
        // With a total of 8,000,000 µs, 8,000,000 becomes 7,990,000. Earlier positions pass
        // through unchanged.
        return currentPos >= getDurationUs() ? currentPos - SEEK_THRESHOLD_US : currentPos;
    }

    boolean isRemoveAdsEnabled() {
        return PurchasePrefs.isRemoveAdsPurchased(appContext) || PurchasePrefs.isVip(appContext);
    }

    //恢复进度
    void restoreProgress() {
        // Takes the restore position from the player and calls updateWatermarkVisibility with true
        // unless the player is paused.
        setRestorePosition(playbackController.getCurrentPosition());
        updateWatermarkVisibility(!playbackController.isPaused());
    }

    public void registerListeners() {
        // Both callbacks reach this presenter only after this registration. onSizeChanged carries
        // state changes and onPositionChanged carries the playback position.
        playbackController.setSizeChangedListener(this);
        playbackController.setPositionChangedListener(this);
    }

    public void setNativeWindow(Object nativeWindow, int width, int height) {
        // A null window is logged and the player is left untouched. Otherwise the surface is set
        // before its size and before the render request.
        if (nativeWindow == null) {
            Logger.log("BaseVideoPresenter", "nativeWindow is not available");
            return;
        }
        playbackController.setSurface(nativeWindow);
        playbackController.updateSurfaceSize(width, height);
        playbackController.requestRender();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StringBuilder builder = new StringBuilder();
        builder.append(getTag());
        builder.append(", ");
        builder.append("onSaveInstanceState");
        builder.append(", ");
        // The player's current position is saved under mRestorePositionUs, the key
        // onRestoreInstanceState reads; the restorePositionUs field is not used here. Without a
        // player, only the log line is written.
        if (playbackController != null) {
            long currentPosition = playbackController.getCurrentPosition();
            outState.putLong("mRestorePositionUs", currentPosition);
            builder.append("mRestorePositionUs=");
            builder.append(currentPosition);
            builder.append(", ");
        }
        Logger.log("BaseVideoPresenter", builder.toString());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key gives -1, the same value the field starts with.
        restorePositionUs = savedInstanceState.getLong("mRestorePositionUs", -1L);
        Logger.log("BaseVideoPresenter",
                getTag() + ", onRestoreInstanceState, mRestorePositionUs=" + restorePositionUs);
    }

    public void refreshPreview() {
        // Uses the ratio from getSpeed() and passes true to adjust. The render runs later, as a
        // message posted to mainHandler.
        float ratio = (float) mediaClipManager.getSpeed();
        Rect r1 = clipManager.getRectForRatio(ratio);
        Rect r2 = clipManager.getRectForRatio(1f);

        int minSize = Math.min(r2.width(), r2.height());
        view.setEditSize(r1.width(), r1.height());
        lifecycleHelper.adjust(r1, true);
        updateWatermarkAlpha(minSize, r1.width(), r1.height());

        mainHandler.post(this::renderPreviewFrame);
    }

    private void renderPreviewFrame() {
        playbackController.requestRender();
    }

    public void togglePlayPause() {
        if (playbackController.isPlaying()) {
            return;
        }
        if (playbackController.isPaused()) {
            playbackController.pause();
        } else {
            setSeeking(false);
            playbackController.play();
        }
    }

    public void stopPlayback() {
        playbackController.restart();
    }

    public void refreshFrame() {
        playbackController.requestRender();
    }

    void setRestorePosition(long restorePosition) {
        this.restorePositionUs = restorePosition;
    }

    double getAspectRatio() {
        // With no clips the value falls back to getSpeed(); otherwise the first clip's ratio
        // decides.
        return mediaClipManager.getClipCount() > 0
                ? mediaClipManager.getClip(0).getRatio()
                : mediaClipManager.getSpeed();
    }

    private long getSeekTimeUs(int clipIndex, long clipTimeUs, boolean scrub) {
        // Only the label uses this value. With scrub set, a global time within 10,000 µs of the
        // total snaps to the total, so 4,995,000 µs against 5,000,000 µs gives 5,000,000.
        long durationUs = mediaClipManager.getTotalDuration();
        long currentTimeUs = convertToGlobalTime(clipIndex, clipTimeUs);
        if (scrub && Math.abs(currentTimeUs - durationUs) < SEEK_THRESHOLD_US) {
            return durationUs;
        }
        return currentTimeUs;
    }

    public void setSeeking(boolean seeking) {
        // Set to true by scrubTo, scrubToClip and onSeekStart; set to false by seekEnd,
        // seekToClipEnd and the play branch of togglePlayPause. While it is true,
        // onPositionChanged leaves the time labels alone.
        this.seeking = seeking;
    }

    public void scrubTo(long globalTimeUs) {
        // Marks a scrub in progress and updates the position and total labels. It then seeks
        // synchronously without forcePlay, so forceSeekRunnable repeats the seek 500 ms later.
        setSeeking(true);

        long durationUs = mediaClipManager.getTotalDuration();
        view.showEditLabel(globalTimeUs, TimeFormatUtils.formatMillisWithDecimal(globalTimeUs));
        view.showEditTitle(TimeFormatUtils.formatMillisWithDecimal(durationUs));
        seekToTime(globalTimeUs, false, false);
    }

    public void scrubToClip(int clipIndex, long clipTimeUs, int clipSeekMode, boolean scrub) {
        // Only the labels are updated for the converted global time; the player is not moved here.
        setSeeking(true);
        long durationUs = mediaClipManager.getTotalDuration();
        long globalTimeUs = convertToGlobalTime(clipIndex, clipTimeUs);
        view.showEditLabel(globalTimeUs, TimeFormatUtils.formatMillisWithDecimal(globalTimeUs));
        view.showEditTitle(TimeFormatUtils.formatMillisWithDecimal(durationUs));
    }

    public void onSeekStart() {
        setSeeking(true);
        pausePlayback();
    }

    public void seekEnd(long globalTimeUs) {
        // Clears seeking and clamps the target to the total duration, so 9,100,000 µs with a
        // 9,000,000 µs total becomes 9,000,000. It then seeks asynchronously with forcePlay.
        setSeeking(false);

        long seekTimeUs = globalTimeUs;
        long durationUs = mediaClipManager.getTotalDuration();
        if (seekTimeUs > durationUs) {
            seekTimeUs = durationUs;
        }

        seekToTime(seekTimeUs, true, true);
        view.showEditLabel(seekTimeUs, TimeFormatUtils.formatMillisWithDecimal(seekTimeUs));
    }

    public void seekToClipEnd(int clipIndex, long clipTimeUs, boolean snapToEnd) {
        // The player seeks to the clip-relative time, while the label shows the global time from
        // getSeekTimeUs, snapped to the total when snapToEnd is set.
        setSeeking(false);

        long globalTimeUs = getSeekTimeUs(clipIndex, clipTimeUs, snapToEnd);

        seekToClipTime(clipIndex, clipTimeUs, true, true);
        view.showEditLabel(globalTimeUs, TimeFormatUtils.formatMillisWithDecimal(globalTimeUs));
    }

    public void onClipChanged(int previousIndex, int currentIndex) {
        // Pauses, then calls startPlayFrom(previousIndex) when the two indices differ or the clip
        // at the current position is not previousIndex. Otherwise the player stays paused where it
        // is.
        if (playbackController != null) {
            playbackController.pause();

            long currentPosition = playbackController.getCurrentPosition();
            MediaClip mediaClip = mediaClipManager.getClipAtTime(currentPosition);
            if (previousIndex != currentIndex || previousIndex != mediaClipManager.indexOfClip(mediaClip)) {
                startPlayFrom(previousIndex);
            }
        }
    }
}
