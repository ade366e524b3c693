/*
 * Presents one picked video as a temporary clip so the user can trim and preview it, then inserts
 * a copy into the project's clip list. onCreate takes the URI from saved state or the intent. It
 * reuses a clip the VideoPrecutDelegate already holds for that URI, or has a PlayerHelper build
 * one, which reports back through onClipCreated and onClipReady. While trimming, the temporary
 * clip is the only clip on the player, at index 0. The cut and seek methods move its range and
 * mCurrentSeekPositionUs, and a timeout posted when the clip is ready marks the examination failed
 * unless finishExamine or an error removes it first. processApply adds a copy at the next index,
 * releases the temporary clip and puts the project's clips back on the player, while processCancel
 * releases it.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.appwall.fragment.VideoSelectionFragment;
import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.extractVideo.ExtractHelper;
import com.jalralin.instashot.AppErrorException;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.RectUtils;
import com.jalralin.instashot.common.ClipTimeMapper;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.view.VolumeView;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.LargeMemoryChecker;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ToastUtils;
import com.jalralin.utils.ExtractVideoThumbnailWorker;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import unnamed.ClipChangedEvent;
import unnamed.ImageSize;
import unnamed.PrecutPresenter;
import unnamed.SaveReporter;
import unnamed.VideoPrecutDelegate;

public class VideoImportPresenter
        extends BaseVideoPresenter<VolumeView>
        implements PlayerHelper.Listener, PrecutPresenter {

    /**
     * Position in the source file's timeline, the same scale as getRangeStart and getStartTime;
     * player seeks subtract the clip start time from it. It is kept across instance-state saves.
     */
    private long mCurrentSeekPositionUs = 0L;
    private boolean mIsResumePlay = true;
    /**
     * True from startCut to stopCut, and until 500 ms after onSeekEnd; while set,
     * onPositionChanged ignores player updates and isSeekInProgress reports true.
     */
    private boolean mIsCuttingVideo = false;
    private Uri mTempClipUri;
    private MediaClip mTempCutClip;
    /**
     * Project playback position read from saved state in onCreate; restorePlayer seeks back to it
     * when no temporary clip exists.
     */
    private long mPlayerCurrentPosition = -1L;
    /**
     * From the intent; canExit refuses to leave an empty project when this is set.
     */
    private boolean mShowFileSelection;
    /**
     * Saved index of the selected project clip; getNextClipIndex inserts the new clip right after
     * it.
     */
    private int mCurrentClipIndex;
    /**
     * Stays true until onSizeChanged receives a width of 2, 3 or 4, keeping isSeekInProgress true
     * until then.
     */
    private boolean mFirstRefresh = true;
    private VideoPrecutDelegate mClipExaminer;
    /**
     * Used only to delay clearCutting in onSeekEnd; the other posts here go through the inherited
     * mainHandler.
     */
    private Handler mMainHandler2 = new Handler(Looper.getMainLooper());

    public VideoImportPresenter(@NonNull VolumeView view) {
        super(view);
        // The delegate receives this presenter as a PrecutPresenter and tracks, per URI, whether
        // examination finished, failed or was cancelled.
        mClipExaminer = new VideoPrecutDelegate(mContext, view, this);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle viewState) {
        super.onCreate(intent, savedInstanceState, viewState);
        // Project clips are cleared from the player so that the temporary clip can sit alone at
        // index 0; restoreClipsToPlayer puts them back on apply.
        mPlayer.clearClips();

        mShowFileSelection = isShowFileSelection(intent);
        mPlayerCurrentPosition = getPlayerPosition(savedInstanceState);
        mCurrentClipIndex = getCurrentClipIndex(savedInstanceState);

        // Editing is disabled for the whole life of this screen and re-enabled in onDestroy.
        mView.setEditEnabled(false);
        mPlayer.reset();
        resetPlayerSelection();

        // Run synchronously to disable the volume control and show the panel until onClipReady
        // enables the control again.
        mHideLoadingRunnable.run();

        mTempClipUri = getSelectedUri(intent, savedInstanceState);
        Logger.info(getTag(), "mTempClipUri=" + mTempClipUri);

        // A clip already held, for example rebuilt from saved state, is kept; otherwise the
        // examiner is asked for a clip it knows for this URI, which may be null.
        if (mTempCutClip == null) {
            mTempCutClip = mClipExaminer.getClip(mTempClipUri);
        }
        // A known clip goes through both callbacks at once; otherwise PlayerHelper builds it and
        // calls onClipCreated and onClipReady itself through the listener interface.
        if (mTempCutClip != null) {
            onClipCreated(mTempCutClip);
            onClipReady(mTempCutClip);
        } else {
            PlayerHelper helper = new PlayerHelper(mContext, this);
            helper.initMediaClipInfo(mTempClipUri);
        }
    }

    /**
     * A URI in the saved state wins over the intent extra; the result is null when neither source
     * has one.
     */
    private Uri getSelectedUri(Intent intent, Bundle savedInstanceState) {
        Uri uri = getSelectedUriFromBundle(savedInstanceState);
        if (uri != null) {
            return uri;
        }

        return getSavedUriFromIntent(intent);
    }

    private Uri getSelectedUriFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getParcelable("Key.Selected.Uri");
        }
        return null;
    }

    private Uri getSavedUriFromIntent(Intent intent) {
        if (intent != null) {
            return intent.getParcelableExtra("Key.Save.File.Path");
        }
        return null;
    }

    private int getCurrentClipIndex(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getInt("Key.Current.Clip.Index", 0);
        }
        return 0;
    }

    /**
     * Inserts right after a valid current index, otherwise appends. With 3 clips, index 1 gives 2,
     * index 2 gives 3, and index -1 or 5 gives 3.
     */
    private int getNextClipIndex() {
        int size = mMediaClipManager.getClipCount();
        if (mCurrentClipIndex >= 0 && mCurrentClipIndex < size) {
            return mCurrentClipIndex + 1;
        }
        return size;
    }

    /**
     * Returns 0, not the field's -1 default, when there is no saved state.
     */
    private long getPlayerPosition(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getLong("Key.Player.Current.Position", 0);
        }
        return 0;
    }

    private boolean isShowFileSelection(Intent intent) {
        if (intent != null) {
            return intent.getBooleanExtra("Key.Show.File.Selection", false);
        }
        return false;
    }

    /**
     * Timeout is twice the file duration plus 5 s, or plus 10 s when the clip needs a long
     * timeout. Example: a 4 s file gives 13000 ms, or 18000 ms.
     */
    private long calcTimeoutMs(MediaClip clip) {
        // The duration is scaled by 1000 and cast before doubling, so any fraction of a
        // millisecond is dropped.
        long defaultTimeout = (long) (clip.getFileInfo().getDuration() * 1000) * 2L;
        if (clip.needsLongTimeout()) {
            return defaultTimeout + TimeUnit.SECONDS.toMillis(10);
        }
        return defaultTimeout + TimeUnit.SECONDS.toMillis(5);
    }

    /**
     * Posted by postTimeout; if it runs, the examination of the current URI is recorded as failed
     * through cancelWithError.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelWithError("Timeout");
            Logger.info(getTag(), "examine error: Timeout");
        }
    };

    /**
     * Called on error and in finishExamine, so a finished or failed examination does not later run
     * the timeout as well.
     */
    private void removeTimeout() {
        if (mTimeoutRunnable != null) {
            mainHandler.removeCallbacks(mTimeoutRunnable);
            Logger.info(getTag(), "remove TimeoutRunnable");
        }
    }

    private void postTimeout() {
        // Skips the timer when the delegate has already examined this URI. It reads mTempCutClip,
        // so callers must have set it; applyTempClip checks this.
        if (!mClipExaminer.hasExamined(mTempClipUri)) {
            mainHandler.postDelayed(mTimeoutRunnable, calcTimeoutMs(mTempCutClip));
            Logger.info(getTag(), "postDelayed TimeoutRunnable");
        } else {
            Logger.info(getTag(), "No need to initiate a timeout task, clip isAvailable");
        }
    }

    private void showToast(String reason) {
        // No toast is shown when MediaUtils.isVersionCodeSafe returns true; the examiner is still
        // told about the failure.
        if (MediaUtils.isVersionCodeSafe(mContext)) {
            return;
        }
        ToastUtils.showToastDuration(mContext, reason, Toast.LENGTH_LONG);
    }

    private void resetPlayerSelection() {
        mPlayer.seekToClip(-10000);
    }

    /**
     * Re-adds every project clip at its own index, skipping only the temporary clip object. Clips
     * whose file is missing are logged but still added.
     */
    private void restoreClipsToPlayer() {
        for (int index = 0; index < mMediaClipManager.getClipCount(); index++) {
            MediaClip clip = mMediaClipManager.getClip(index);
            if (clip == mTempCutClip) {
                continue;
            }
            if (!FileUtils.fileExists(clip.getFileInfo().getFilePath())) {
                Logger.info(getTag(), "File " + clip.getFileInfo().getFilePath() + " does not exist!");
            }
            mPlayer.addClip(clip, index);
        }
    }

    /**
     * Builds a square whose side is the smaller screen dimension minus newWidth, then lets
     * RectUtils.fitRatio fit it to the clip ratio; onClipReady passes an 8 dp margin here.
     */
    private Rect getClipRect(int newWidth, float ratio) {
        int screenSize = MediaUtils.getScreenMinSize(mContext);
        return RectUtils.fitRatio(new Rect(0, 0, screenSize - newWidth, screenSize - newWidth), ratio);
    }

    protected boolean canExit() {
        // Leaving is allowed if the project already has clips, or if the screen was not opened
        // with file selection.
        return mMediaClipManager.getClipCount() > 0 || !mShowFileSelection;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mCurrentSeekPositionUs", mCurrentSeekPositionUs);
        if (mTempCutClip != null) {
            // Only the clip info is serialised with Gson; onRestoreInstanceState rebuilds a
            // MediaClip from it.
            outState.putString("mTempCutClip", new Gson().toJson(mTempCutClip.getClipInfo()));
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentSeekPositionUs = savedInstanceState.getLong("mCurrentSeekPositionUs");
        // A clip already held is not replaced. A parse failure is printed and leaves the field
        // null, so onCreate falls back to the examiner or PlayerHelper.
        if (mTempCutClip == null) {
            String clipStr = savedInstanceState.getString("mTempCutClip");
            if (!TextUtils.isEmpty(clipStr)) {
                try {
                    mTempCutClip = new MediaClip(new Gson().fromJson(clipStr, MediaClipInfo.class));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClipCreated(final MediaClip clip) {
        // The view update is posted to the main handler, so it runs after this method has put the
        // clip on the player.
        mainHandler.post(() -> showClipOnView(clip));

        try {
            // The player is cleared first so the clip sits alone at index 0, which applyClipRange
            // and seekToClipTime(0, ...) rely on. Any failure is rethrown as
            // AppErrorException(4107).
            mPlayer.clearClips();
            mPlayer.addClip(clip, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(getTag(), "addClip occur exception", e);
            throw new AppErrorException(4107);
        }

        // Logs the file extension taken from the path, with the file info, for diagnostics only.
        VideoFileInfo fileInfo = clip.getFileInfo();
        Logger.info(getTag(), "视频相关信息：\n" +
                "文件扩展名：" + android.webkit.MimeTypeMap.getFileExtensionFromUrl(fileInfo.getFilePath()) + ", \n" + fileInfo);
    }

    private void showClipOnView(MediaClip clipInfo) {
        updateCutViews(clipInfo);
        mView.showVolumeClip(clipInfo);
    }

    @Override
    public void onClipReady(MediaClip clip) {
        // The field must be set before applyTempClip, which skips a null clip.
        mTempCutClip = clip;
        applyTempClip();

        int margin = MediaUtils.dpToPx(mContext, 8.0F);
        // The control size comes from a screen-sized square less an 8 dp margin, fitted to the
        // clip's aspect ratio.
        Rect rect = getClipRect(margin, (float) clip.getRatio());

        mView.setVolumeEnabled(true);
        mView.setVolumeRange(rect.width(), rect.height());
    }

    @Override
    public void onError(int error) {
        cancelWithError("Error: " + error);
        mView.showError(error, getErrorMessage(error));
    }

    /**
     * Stops the pending timeout, may show the reason as a toast, and tells the delegate that
     * examining the current URI failed.
     */
    private void cancelWithError(String reason) {
        removeTimeout();
        showToast(reason);
        mClipExaminer.applyExamineError(mTempClipUri);
    }

    /**
     * Null is ignored without removing the timeout; otherwise the timer is cancelled before the
     * delegate records the clip as finished.
     */
    private void finishExamine(MediaClip clip) {
        if (clip == null) {
            return;
        }
        removeTimeout();
        mClipExaminer.applyExamineFinish(clip);
    }

    private void updateCutViews(MediaClip clip) {
        if (clip == null) {
            return;
        }
        // The volume view is made visible only when the clip's volume is zero or below.
        mView.setVolumeVisible(clip.getVolume() <= 0);
        mView.setVolumeMin(positionToProgress(clip.getStartTime(), clip));
        mView.setVolumeMax(positionToProgress(clip.getEndTime(), clip));
        // Start, end and seek position are all mapped as progress within the clip's range from
        // getRangeStart to getRangeEnd, the same mapping onSeekProgress and onCutProgress invert.
        mView.setVolumeValue(positionToProgress(mCurrentSeekPositionUs, clip));
        mView.setVolumeEnd(mCurrentSeekPositionUs - clip.getRangeStart());
        // The duration is clamped at zero, so an inverted cut range never shows a negative length.
        mView.setVolumeDuration(Math.max(clip.getCutDuration(), 0L));
    }

    private float positionToProgress(long position, MediaClip clipInfo) {
        return ClipTimeMapper.timeToProgress(position, clipInfo.getRangeStart(), clipInfo.getRangeEnd());
    }

    /**
     * A copy is stored so that deleteCurrentClip can release the temporary clip afterwards. The
     * copy takes the manager's track type and that type's ratio, and its cut and trim bounds are
     * set to the chosen start and end. Preference defaults and the restore index are then set, and
     * applyChanges runs last so it sees all of these.
     */
    private void addClipCopy(MediaClip clip, int index) {
        MediaClip mediaClip = clip.copy();
        int trackType = mMediaClipManager.getTrackType();
        mMediaClipManager.addClip(index, mediaClip);
        mediaClip.setRatio(mMediaClipManager.getRatioForType(trackType));
        mediaClip.setTrackType(trackType);

        mediaClip.setCutStartTime(mediaClip.getStartTime());
        mediaClip.setCutEndTime(mediaClip.getEndTime());
        mediaClip.setTrimStartTime(mediaClip.getStartTime());
        mediaClip.setTrimEndTime(mediaClip.getEndTime());

        mediaClip.applyDefaults(AppPreferences.getClipDefaults(mContext));

        mediaClip.setRestoreIndex(getRestoreClipIndex());
        mediaClip.applyChanges();
    }

    /**
     * Writes the range into the clip's property and pushes it to player clip 0, the slot the
     * temporary clip holds.
     */
    private void applyClipRange(MediaClip clip, long startTime, long endTime) {
        VideoClipProperty property = clip.getClipProperty();
        property.startTime = startTime;
        property.endTime = endTime;
        mPlayer.setClipProperty(0, property);
    }

    /**
     * Do seek action preparation
     */
    public void startSeek() {
        Logger.debug(getTag(), "startSeek");
        mPlayer.pause();
    }

    public void onSeekProgress(float progress) {
        if (mTempCutClip == null) {
            Logger.info(getTag(), "cutProgress failed: mediaClip == null");
            return;
        }

        // The slider fraction becomes a source-file time within the clip's range, and is also
        // stored for saving and onSeekEnd.
        final long currentPosition = ClipTimeMapper.progressToTime(
                mTempCutClip.getRangeStart(), mTempCutClip.getRangeEnd(), progress);

        mCurrentSeekPositionUs = currentPosition;
        // The player seeks only when the device counts as large-memory or extractClip returns
        // false. The seek is relative to the clip start and clamped at 0: with a start of
        // 2,000,000 and a position of 1,500,000 it seeks to 0.
        if (LargeMemoryChecker.isLargeMemory() || !ExtractHelper.getInstance().extractClip(mTempCutClip)) {
            seekToTime(Math.max(currentPosition - mTempCutClip.getStartTime(), 0), false, false);
        }
        mView.setPanelVisible(false);
        mView.setLoading(false);

        mView.setVolumeEnd(mCurrentSeekPositionUs - mTempCutClip.getRangeStart());
    }

    private void clearCutting() {
        mIsCuttingVideo = false;
    }

    public void onSeekEnd() {
        // The cutting flag is cleared 500 ms later, so while it is still set, player position
        // updates in that window keep being ignored.
        mMainHandler2.postDelayed(() -> clearCutting(), 500);
        // Unlike onSeekProgress, this has no null check, so it must only follow a seek on a loaded
        // clip.
        seekToTime(Math.max(mCurrentSeekPositionUs - mTempCutClip.getStartTime(), 0), true, true);
    }

    /**
     * Do cut action preparation
     */
    public void startCut() {
        Logger.debug(getTag(), "startCut");
        mIsCuttingVideo = true;
        mPlayer.pause();
        // Widens the player range to the whole file, from 0 to the original duration, so the trim
        // handles can move past the current cut and player time equals source time until stopCut.
        applyClipRange(mTempCutClip, 0, mTempCutClip.getOriginalDuration());
    }

    /**
     * Responses to cut settings(update play range)
     *
     * @param ignoreSnap true moves the start of the cut, false moves its end
     */
    public void onCutProgress(float progress, boolean ignoreSnap) {
        if (mTempCutClip == null) {
            Logger.info(getTag(), "cutProgress failed: mediaClip == null");
            return;
        }

        // Both branches map progress the same way and differ only in which bound moves;
        // updateTimeRange then applies the new start and end together.
        if (ignoreSnap) {
            mCurrentSeekPositionUs = ClipTimeMapper.progressToTime(
                    mTempCutClip.getRangeStart(), mTempCutClip.getRangeEnd(), progress);
            mTempCutClip.setStartTime(mCurrentSeekPositionUs);
        } else {
            mCurrentSeekPositionUs = ClipTimeMapper.progressToTime(
                    mTempCutClip.getRangeStart(), mTempCutClip.getRangeEnd(), progress);
            mTempCutClip.setEndTime(mCurrentSeekPositionUs);
        }
        mTempCutClip.updateTimeRange(mTempCutClip.getStartTime(), mTempCutClip.getEndTime());
        updateCutViews(mTempCutClip);
        if (LargeMemoryChecker.isLargeMemory() || !ExtractHelper.getInstance().extractClip(mTempCutClip)) {
            // No start offset is subtracted here: after startCut the player range begins at 0, so
            // source time is already the player position.
            seekToTime(mCurrentSeekPositionUs, false, false);
        }
        mView.setPanelVisible(false);
        mView.setLoading(false);
    }

    /**
     * Finishing preview after cutting completed
     *
     * @param resume true seeks to the start of the cut, false to its end
     */
    public void stopCut(boolean resume) {
        if (mTempCutClip == null) {
            Logger.info(getTag(), "stopCut failed: mediaClip == null");
            return;
        }
        Logger.debug(getTag(), "stopCut=" + resume);
        mIsCuttingVideo = false;
        mIsResumePlay = resume;
        // Reset the range of video to trim range
        applyClipRange(mTempCutClip, mTempCutClip.getStartTime(), mTempCutClip.getEndTime());
        // After the range is narrowed again, player time is relative to the cut start, so 0 is the
        // cut start and getCutDuration is its end.
        seekToTime(resume ? 0 : mTempCutClip.getCutDuration(), true, true);
    }

    private void deleteCurrentClip() {
        if (mTempCutClip != null) {
            // The field keeps pointing at the released clip; processApply still reads its times
            // and size after calling this.
            mPlayer.seekToClip(0);
            mTempCutClip.release();
        }
        Logger.info(getTag(), "deleteCurrentClip, mTempCutClip=" + mTempCutClip);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlayer.refresh();
    }

    protected void onPlaybackStateChanged(int oldState, int newState, int playRangeChanged) {

    }

    @Override
    public void onPause() {
        super.onPause();
        mPlayer.pause();
    }

    @Override
    public void onInitStarted() {

    }

    /**
     * The player is paused and the temporary clip released and cancelled in the delegate first.
     * The result is then true if the volume control is enabled, false if the project has no clips
     * or the volume is muted, and true otherwise.
     */
    @Override
    public boolean processCancel() {

        Analytics.logEvent(mContext, getTag(), "Click", "Cancel");

        mPlayer.pause();
        deleteCurrentClip();
        mClipExaminer.cancelTrim(mTempCutClip);

        if (mView.isVolumeEnabled()) {
            Logger.info(getTag(), "cancel, is from selection fragment");
            return true;
        }

        if (mMediaClipManager.getClipCount() <= 0) {
            Logger.info(getTag(), "cancel, clip size <= 0");
            return false;
        }

        if (mView.isVolumeMuted()) {
            Logger.info(getTag(), "cancel, isFromShareAction=true");
            return false;
        }

        return true;
    }

    @Override
    public boolean processApply() {
        // Apply does nothing and returns false whenever isPlayerReady returns true.
        if (isPlayerReady()) {
            return false;
        }
        Analytics.logEvent(mContext, getTag(), "Click", "Apply");
        // With no temporary clip, the import fragment is shown again; the player is rebuilt only
        // when the volume view is visible.
        if (mTempCutClip == null && !mView.isVolumeVisible()) {
            mView.showFragment(VideoImportFragment.class);
            Logger.info(getTag(), "apply failed, mTempCutClip = null, No need to restore the player");
            return false;
        }
        if (mTempCutClip == null) {
            restorePlayer();
            mView.showFragment(VideoImportFragment.class);
            Logger.info(getTag(), "apply failed, mTempCutClip = null, Need to restore the player");
            return false;
        }

        // Can not finish cut if time length is smaller than 1 second.
        long durationSpecifies = 1L;
        if (mTempCutClip.getOriginalDuration() / 1000000 >= durationSpecifies
                && mTempCutClip.getCutDuration() / 1000000 < durationSpecifies) {
            String relyMsg = mContext.getResources().getString(
                    R.string.video_too_short_after_cut_hint)
                    + " > "
                    + durationSpecifies
                    + "s";
            ToastUtils.showToastDuration(mContext, relyMsg, Toast.LENGTH_SHORT);
            return false;
        }

        // The delegate records the trim before either outcome below.
        mClipExaminer.applyTrim(mTempCutClip);

        // In this view state the trimmed clip is released and not added to the project.
        if (!mView.isVolumeVisible() && mView.isVolumeEnabled()) {
            deleteCurrentClip();
            mView.showFragment(VideoImportFragment.class);
            return false;
        }

        // The index is taken before the copy is added, so it counts only the existing clips.
        final int index = getNextClipIndex();

        mPlayer.pause();
        addClipCopy(mTempCutClip, index);

        // Releasing comes before restoreClipsToPlayer; the new copy is re-added with the project
        // clips because only the temporary object is skipped.
        deleteCurrentClip();
        restoreClipsToPlayer();

        reportTrimEvent(mTempCutClip);

        // Runs after the insert, so the clip count it checks already includes the new copy.
        adjustSingleClipSpeed();

        startPlayFrom(index);

        mPlayer.refresh();
        mShowFragmentRunnable.run();

        mView.updateClipPosition(index, 0L);
        mView.setVolumeStart(mMediaClipManager.getTotalDuration());

        // The thumbnail fits a 72 dp square box at the clip's width-to-height ratio.
        int iconSize = MediaUtils.dpToPx(mContext, 72.0F);
        ImageSize reqSize = CellItemHelper.calcThumbnailSize(
                iconSize, iconSize, (float) mTempCutClip.getWidth() / mTempCutClip.getHeight());
        ExtractVideoThumbnailWorker.loadThumbnail(mContext, mTempCutClip,
                reqSize.getWidth(), reqSize.getHeight());
        // Original and cut durations are reported as ranges of whole seconds.
        SaveReporter.setOriginalDurationRange(MediaUtils.getDurationRange((int)
                (mTempCutClip.getOriginalDuration() / 1000000)));
        SaveReporter.setCutDurationRange(MediaUtils.getDurationRange((int)
                (mTempCutClip.getCutDuration() / 1000000)));
        return true;
    }

    /**
     * Used when apply has no temporary clip: project clips go back on the player, which seeks to
     * the position saved in onCreate.
     */
    private void restorePlayer() {
        deleteCurrentClip();
        restoreClipsToPlayer();
        seekToTime(mPlayerCurrentPosition, true, true);
        mPlayer.refresh();
        mView.setVolumeStart(mMediaClipManager.getTotalDuration());
    }

    private Runnable mHideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            mView.setVolumeEnabled(false);
            mView.setPanelVisible(true);
        }
    };

    private void adjustSingleClipSpeed() {
        // Only with at most one clip: the layout is updated to the track type's ratio, and the
        // manager's speed is set to that same ratio value when it differs.
        if (mMediaClipManager.getClipCount() <= 1) {
            int trackType = mMediaClipManager.getTrackType();
            float ratio = mMediaClipManager.getRatioForType(trackType);
            updateLayout(-1, ratio);
            double speed = mMediaClipManager.getSpeed();
            if (speed != ratio) {
                mMediaClipManager.setSpeed(ratio);
            }
        }
    }

    private void reportTrimEvent(MediaClip mediaClip) {
        // The event is NoTrim only when start is 0 and end equals the original duration; any other
        // range logs Trim.
        if (mediaClip.getStartTime() == 0
                && mediaClip.getEndTime() == mediaClip.getOriginalDuration()) {
            Analytics.logEvent(mContext, getTag(), "NoTrim", "");
        } else {
            Analytics.logEvent(mContext, getTag(), "Trim", "");
        }
    }

    private Runnable mShowFragmentRunnable = () -> {
        mView.showFragment(VideoImportFragment.class);
        // The selection fragment is shown again if it was already showing, after the import
        // fragment.
        if (mView.isFragmentShown(VideoSelectionFragment.class)) {
            mView.showFragment(VideoSelectionFragment.class);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped and cleared here. The project clips are not re-added by this
        // method; processApply and restorePlayer do that earlier.
        if (mPlayer != null) {
            mPlayer.pause();
            mPlayer.stop();
            mPlayer.clearClips();
        }

        mClipExaminer.destroy();
        // Undoes setEditEnabled(false) from onCreate, and the video menu is shown only if the
        // project has video clips.
        mView.setEditEnabled(true);
        mView.setVideoMenuVisible(mMediaClipManager.hasVideoClips());

        mEventBus.postSticky(new ClipChangedEvent());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only these three widths end the first refresh and finish the examination; super runs in
        // every case.
        if (w == 3 || w == 2 || w == 4) {
            mFirstRefresh = false;
            finishExamine(mTempCutClip);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean acceptVideoInfo(VideoFileInfo videoInfo) {
        return true;
    }

    private void applyTempClip() {
        if (mTempCutClip != null) {
            // The seek is relative to the trim start and clamped at 0, and the player range is
            // narrowed to the trim before seeking clip 0. The timeout starts only after this.
            long seekPosition = Math.max(mCurrentSeekPositionUs - mTempCutClip.getStartTime(), 0);
            applyClipRange(mTempCutClip, mTempCutClip.getStartTime(), mTempCutClip.getEndTime());
            seekToClipTime(0, seekPosition, true, true);
            postTimeout();
        }
    }

    @Override
    public void onPositionChanged(long position) {
        // Ignored during cutting, since the player then runs over the whole file and positions do
        // not match the trimmed range.
        if (mIsCuttingVideo || mTempCutClip == null) {
            return;
        }

        // The player position is relative to the trim start, so the start time is added back. With
        // a start of 3,000,000, a position of 500,000 and a range start of 0, the end label shows
        // 3,500,000.
        mView.setVolumeEnd(mTempCutClip.getStartTime() + position - mTempCutClip.getRangeStart());
        mView.setVolumeValue(positionToProgress(position + mTempCutClip.getStartTime(), mTempCutClip));
    }

    @Override
    public boolean isSeekInProgress() {
        return mIsCuttingVideo || mFirstRefresh;
    }

    @Override
    public void togglePlayPause() {
        // A toggle during a seek is dropped.
        if (mPlayer.isSeeking()) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.play();
        }
        mIsResumePlay = true;
    }

    @Override
    public void stopPlayback() {
        seekToTime(0, true, true);
        mPlayer.play();
        mIsResumePlay = true;
    }

    @Override
    public String getTag() {
        return "VideoImportPresenter";
    }
}
