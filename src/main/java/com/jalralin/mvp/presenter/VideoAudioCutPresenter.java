/*
 * Cuts a section out of a media file chosen by Uri and adds it to the project as an audio clip.
 * onCreate either reuses a clip rebuilt from saved state or has a PlayerHelper load the file, and
 * the listener callbacks onClipCreated then onClipReady put the clip in player slot 0 and size the
 * timeline. Handle drags run through startCut, onCutProgress and stopCut, and playhead drags
 * through startSeek, onSeekProgress and onSeekEnd. These share seekPositionUs, a source-time
 * position, and isCutting, which mutes onPositionChanged and blocks processApply. processApply
 * checks the cut length, releases the player clip and builds an AudioClip from the cut range.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.extractVideo.ExtractHelper;
import com.jalralin.instashot.AppErrorException;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.RectUtils;
import com.jalralin.instashot.common.ClipTimeMapper;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.video.MusicBrowserFragment;
import com.jalralin.instashot.fragment.video.VideoAudioCutFragment;
import com.jalralin.instashot.fragment.video.VideoPickerFragment;
import com.jalralin.instashot.fragment.video.VideoTrackFragment;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.view.TimelineView;
import com.jalralin.utils.BigNumber;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.ClipTimelineUtils;
import unnamed.VideoCutEvent;

public class VideoAudioCutPresenter extends BaseVideoPresenter<TimelineView> implements PlayerHelper.Listener {

    private final String tag = "VideoAudioCutPresenter";
    private Uri saveFilePath;
    private MediaClip mediaClip;
    /**
     * Timeline start of the AudioClip built in applyAudioCut; onCreate replaces the -1 with the
     * saved player position, or 0 when there is no saved state.
     */
    private long initialPosition;
    /**
     * True only between startCut and stopCut.
     */
    private boolean isCutting = false;
    /**
     * Only onSizeChanged clears this, and nothing sets it back, so once focus 2, 3 or 4 arrives
     * isSeekInProgress depends on isCutting alone.
     */
    private boolean canSeek = true;
    /**
     * Last dragged handle or playhead time, in absolute source microseconds rather than relative
     * to the cut start; kept across restarts by the saved-state methods.
     */
    private long seekPositionUs = 0;
    private Runnable updateRunnable = this::refreshPlayControls;

    public VideoAudioCutPresenter(@NonNull TimelineView timelineView) {
        super(timelineView);
        initialPosition =  -1;
    }

    /**
     * Leaves the timeline disabled until onClipReady enables it.
     */
    private void refreshPlayControls() {
        view.setTimelineEnabled(false);
        view.setEditVisible(true);
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public boolean acceptVideoInfo(VideoFileInfo videoFileInfo) {
        return true;
    }

    @Override
    public void onInitStarted() {

    }


    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onCreate(intent, savedInstanceState, bundle);
        playbackController.reset();
        initialPosition = getCurrentPosition(savedInstanceState);
        view.setTouchEnabled(false);
        playbackController.stop();
        resetPlayerPosition();
        updateRunnable.run();
        saveFilePath = resolveUri(intent, savedInstanceState);
        // A clip exists here only if onRestoreInstanceState rebuilt it beforehand; then both
        // callbacks run directly in creation order instead of reloading the file.
        if (mediaClip != null) {
            onClipCreated(mediaClip);
            onClipReady(mediaClip);
        } else {
            // 1 s is 1,000,000 µs, times 0.1 gives 100,000 µs, the 0.1 s that the too-short toast
            // also quotes.
            long minDurationUs = (long) (TimeUnit.SECONDS.toMicros(1) * 0.1F);
            PlayerHelper est = new PlayerHelper(mContext, this, minDurationUs);
            est.initMediaClipInfo(saveFilePath);
        }
    }

    private void resetPlayerPosition() {
        playbackController.setCurrentClip(-10000);
    }

    /**
     * 优先取保存状态中的Uri，否则取Intent中的Uri
     */
    private Uri resolveUri(Intent intent, Bundle savedInstanceState) {
        Uri savedSelectedUri = getSelectedUri(savedInstanceState);
        if (savedSelectedUri != null) {
            return savedSelectedUri;
        } else {
            return getSaveFileUri(intent);
        }
    }

    private Uri getSelectedUri(Bundle savedInstanceState) {
        return savedInstanceState != null ? savedInstanceState.getParcelable("Key.Selected.Uri") : null;
    }

    private Uri getSaveFileUri(Intent intent) {
        return intent != null ? intent.getParcelableExtra("Key.Save.File.Path") : null;
    }


    /**
     * Falls back to 0 when there is no saved state or the key is absent.
     */
    private long getCurrentPosition(Bundle savedInstanceState) {
        return savedInstanceState != null ? savedInstanceState.getLong("Key.Player.Current.Position", 0) : 0;
    }


    /**
     * 剪切进度监听
     */
    public void onCutProgress(float progress, boolean isLeftCut) {
        if (mediaClip == null) {
            Logger.w(tag, "cutProgress failed: mediaClip == null");
            return;
        }
        // Progress is mapped over the full source range [sourceStart, sourceEnd]. The time is
        // sought as an absolute value, which works because startCut widened the player range to
        // 0..sourceEnd.
        long time;
        if (isLeftCut) {
            time = ClipTimeMapper.progressToTime(mediaClip.getSourceStart(), mediaClip.getSourceEnd(), progress);
            mediaClip.updateCutStart(seekPositionUs = time);
        } else {
            time = ClipTimeMapper.progressToTime(mediaClip.getSourceStart(), mediaClip.getSourceEnd(), progress);
            mediaClip.updateCutEnd(seekPositionUs = time);
        }
        mediaClip.setTrimRange(mediaClip.getCutStartTime(), mediaClip.getCutEndTime());
        updateCutViews(mediaClip);
        // The player is sought only when ExtractHelper's extractClip returns false.
        if (!ExtractHelper.getInstance().extractClip(mediaClip)) {
            seekToTime(time, false, false);
        }

        view.setEditVisible(false);
        view.setLoading(false);
    }

    private void updateCutViews(MediaClip clip) {
        if (clip == null) return;
        // The three progress values below come from cut start, cut end and the seek position, and
        // the end value is the seek time relative to the source start.
        view.setTimelineVisible(clip.getIndex() <= 0);
        view.setTimelineZoom(positionToProgress(clip.getCutStartTime(), clip));
        view.setTimelineOffset(positionToProgress(clip.getCutEndTime(), clip));
        view.setTimelineScale(positionToProgress(seekPositionUs, clip));
        view.setTimelineEnd(seekPositionUs - clip.getSourceStart());

        // A negative track offset is clamped to 0.
        view.setTimelinePosition(Math.max(clip.getTrackOffset(), 0L));
    }


    private float positionToProgress(long position, MediaClip clip) {
        return ClipTimeMapper.timeToProgress(position, clip.getSourceStart(), clip.getSourceEnd());
    }

    public void onSeekProgress(float progress) {
        if (mediaClip == null) {
            Logger.w(tag, "cutProgress failed: mediaClip == null");
            return;
        }

        long time = ClipTimeMapper.progressToTime(mediaClip.getSourceStart(), mediaClip.getSourceEnd(), progress);
        seekPositionUs = time;
        if (!ExtractHelper.getInstance().extractClip(mediaClip)) {
            // The player range starts at the cut start, so the time is made cut-relative and
            // clamped, e.g. seek 3,000,000 with cut start 5,000,000 seeks to 0.
            long cutPositionUs = Math.max(time - mediaClip.getCutStartTime(), 0);
            seekToTime(cutPositionUs, false, false);
        }
        view.setEditVisible(false);
        view.setLoading(false);
        view.setTimelineEnd(seekPositionUs - mediaClip.getSourceStart());
    }

    public void startSeek() {
        Logger.d(tag, "startSeek");
        playbackController.pause();
    }

    public void onSeekEnd() {
        // mediaClip is dereferenced without a check, so this must follow a drag on a loaded clip.
        // It makes the same cut-relative conversion as onSeekProgress, but with both seek flags
        // true for the final seek.
        long cutPositionUs = Math.max(seekPositionUs - mediaClip.getCutStartTime(), 0);
        seekToTime(cutPositionUs, true, true);
    }

    public void startCut() {
        Logger.d(tag, "startCut");
        isCutting = true;
        playbackController.pause();
        // While cutting, the player spans from 0 to the source end, so absolute source times can be
        // sought. stopCut restores the absolute cut range.
        setClipRange(mediaClip, 0, mediaClip.getSourceEnd());
    }

    /**
     * Puts the player back on the cut range. A cancelled cut restarts at 0; otherwise playback
     * resumes at the clip's track offset.
     */
    public void stopCut(boolean isCancel) {
        if (mediaClip == null) {
            Logger.w(tag, "stopCut failed: mediaClip == null");
            return;
        }

        Logger.d(tag, "stopCut=" + isCancel);
        isCutting = false;
        setClipRange(mediaClip, mediaClip.getCutStartTime(), mediaClip.getCutEndTime());
        long seekPosition = isCancel ? 0 : mediaClip.getTrackOffset();
        seekToTime(seekPosition, true, true);

    }

    /**
     * Mutates the clip's own property object and pushes it to player index 0, the slot
     * onClipCreated added the clip to.
     */
    private void setClipRange(MediaClip clip, long startTime, long endTime) {
        VideoClipProperty property = clip.getClipProperty();
        property.startTime = startTime;
        property.endTime = endTime;
        playbackController.updateClipProperty(0, property);
    }

    private void deleteCurrentClip() {
        if (mediaClip != null) {
            playbackController.setCurrentClip(0);
            playbackController.reset();
            mediaClip.release();
        }
        // mediaClip is released but the reference is kept, so later null checks still see it.
        Logger.w(tag, "deleteCurrentClip, mTempCutClip=" + mediaClip);
    }

    @Override
    public void onSizeChanged(int focus, int fromX, int fromY, int toX) {
        if (focus == 3 || focus == 2 || focus == 4) {
            canSeek = false;
        }
        super.onSizeChanged(focus, fromX, fromY, toX);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The clip is stored as JSON of its clip info so onRestoreInstanceState can rebuild a
        // MediaClip from it.
        savedInstanceState.putLong("mCurrentSeekPositionUs", seekPositionUs);
        if (mediaClip != null) {
            savedInstanceState.putString("mTempCutClip", new Gson().toJson(mediaClip.getClipInfo()));
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        seekPositionUs = savedInstanceState.getLong("mCurrentSeekPositionUs");
        // An existing clip is kept. If the JSON cannot be parsed the error is only printed and
        // mediaClip stays null, so onCreate reloads from the Uri.
        if (mediaClip == null) {
            String clipInfoJson = savedInstanceState.getString("mTempCutClip");
            if (!TextUtils.isEmpty(clipInfoJson)) {
                try {
                    mediaClip = new MediaClip(new Gson().fromJson(clipInfoJson, MediaClipInfo.class));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void cancelCutEdit() {
        playbackController.pause();
        deleteCurrentClip();
        view.setTimelineEnabled(false);
        // Points the timeline start at the project's total duration once the temporary clip is
        // gone.
        view.setTimelineStart(mediaClipManager.getDurationUs());
    }

    /**
     * 取消当前剪辑
     */
    @Override
    public boolean processCancel() {
        super.processCancel();
        Analytics.logEvent(mContext, "VideoAudioCutPresenter", "Click", "Cancel");
        playbackController.pause();
        deleteCurrentClip();
        view.showFragment(VideoAudioCutFragment.class);
        // Hiding the panel is posted 10 ms later, after the fragment change.
        mainHandler.postDelayed(this::hideCutPanel, 10);
        return true;

    }

    private void hideCutPanel() {
        setCutMode(false);
    }

    /** Out of cut mode the editor takes touches again. */
    private void setCutMode(boolean cutMode) {
        view.setTouchEnabled(!cutMode);
    }

    @Override
    public boolean processApply() {
        // Applying is refused during a handle drag, since the player then spans the whole source
        // instead of the cut.
        if (isCutting) {
            return false;
        }
        // The edit is cancelled and the clip released only after the duration check passes, so a
        // clip that is too short leaves the player intact.

        if (mediaClip == null) {
            // With no clip there is nothing to add; the edit is torn down and the cut fragment
            // shown.
            cancelCutEdit();
            view.showFragment(VideoAudioCutFragment.class);
            Logger.w(tag, "apply failed, mTempCutClip = null, No need to restore the player");
            return false;
        }

        // Clips shorter than ClipTimelineUtils.getMinDuration() are rejected with a toast and are not
        // added.
        if (mediaClip.getCutDuration() < ClipTimelineUtils.getMinDuration()) {
            ToastUtils.showToastDuration(mContext, mContext.getResources().getString(R.string.video_too_short_after_cut_hint) + " > 0.1s", Toast.LENGTH_SHORT);
            return false;
        }
        cancelCutEdit();


        com.jalralin.baseutils.utils.Analytics.logEvent(mContext, "audio_type", "video_to_audio", "");
        applyAudioCut();
        return true;
    }

    private boolean isTimelineEmpty() {
        return audioClipManager.getSize() <= 0;
    }

    private void applyAudioCut() {
        // An invalid or missing file only shows a toast and still falls through to the fragment
        // and timeline steps below.
        if (mediaClip.getVideoFileInfo()==null||mediaClip.getVideoFileInfo().isValid() == false) {
            ToastUtils.showToastRes(mContext, R.string.file_not_support, Toast.LENGTH_SHORT);
        } else {
            // The cut and source bounds are both set to the same cut start and end, and duration
            // is the cut duration.
            AudioClip audioClip = new AudioClip(null);
            audioClip.path = mediaClip.getFilePath();
            audioClip.startTime = initialPosition;
            audioClip.duration = mediaClip.getCutDuration();
            audioClip.cutStart = mediaClip.getCutStartTime();
            audioClip.cutEnd = mediaClip.getCutEndTime();
            audioClip.sourceStart = mediaClip.getCutStartTime();
            audioClip.sourceEnd = mediaClip.getCutEndTime();
            audioClip.color = Color.parseColor("#F58826");
            audioClip.leftVolume = 1f;
            audioClip.rightVolume = 1f;
            audioClip.name = buildExtractName();

            // Added to the manager and the player at once; insertAudio on the manager follows 100
            // ms later on the main handler.
            audioClipManager.addAudio(audioClip);
            playbackController.addAudio(audioClip);
            mainHandler.postDelayed(() -> addAudioClip(audioClip), 100);
        }

        view.showFragment(VideoAudioCutFragment.class);
        view.showFragment(VideoPickerFragment.class);
        view.showFragment(MusicBrowserFragment.class);

        // True when audioClipManager reports no clips at this point; passed on under the fade-in
        // key.
        boolean noExecuteFadeInAnim = isTimelineEmpty();
        Bundle bundle = BundleBuilder.create()
                .putBoolean("Key.Allow.Execute.Fade.In.Animation", noExecuteFadeInAnim)
                .getBundle();

        // Timeline state is restored only when the track fragment is not showing.
        if (!view.isFragmentShown(VideoTrackFragment.class)) {
            view.restoreTimelineState(bundle);
        }
        mainHandler.postDelayed(this::hideCutPanelDelayed, 10);
    }

    private void addAudioClip(AudioClip audioClip) {
        audioClipManager.insertAudio(audioClip);
    }

    private void hideCutPanelDelayed() {
        setCutMode(false);
    }

    /**
     * Numbers below 10 get a leading zero: index 3 gives the extract label plus " 03", index 12
     * gives " 12".
     */
    private String buildExtractName() {
        int index = nextExtractIndex();
        return index < 10 ? String.format(Locale.ENGLISH, mContext.getString(R.string.extract) + " 0%d", index)
                : String.format(Locale.ENGLISH, mContext.getString(R.string.extract) + " %d", index);
    }

    /**
     * Returns one more than the highest number parsed from existing clip names, e.g. numbers 02
     * and 05 give 6. A name that does not parse gives -1 and leaves the index unchanged. The
     * media-type check uses saveFilePath, not the clip, so when it is not 1 every clip is skipped
     * and 1 results.
     */
    private int nextExtractIndex() {
        int index = 1;
        for (AudioClip audioClip : audioClipManager.getAudioClips()) {
            if (!TextUtils.isEmpty(audioClip.name) && MediaUtils.getMediaType(mContext, saveFilePath) == 1) {
                int audioIdx = -1;
                try {
                    audioIdx = Integer.parseInt(audioClip.name.replace(mContext.getString(R.string.extract) + " ", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                index = Math.max(index, audioIdx + 1);
            }
        }
        return index;
    }

    @Override
    public void onClipCreated(MediaClip clip) {
        // Alignment happens before the clip goes to the player, so player slot 0 gets the narrowed
        // range. The view update is posted to the main thread, and an addClip failure is rethrown
        // as AppErrorException(4107).
        alignClipToFrames(clip);
        mainHandler.post(() -> showClip(clip));
        try {
            playbackController.addClip(clip, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(tag, "addClip occur exception", e);
            throw new AppErrorException(4107);
        }

        VideoFileInfo fileInfo = clip.getVideoFileInfo();
        Logger.w(tag, "视频相关信息：\n" +
                "文件扩展名：" + FileUtils.getFileExtension(fileInfo.getPath()) + ", \n" +
                fileInfo);
    }

    private void showClip(MediaClip mediaClip) {
        updateCutViews(mediaClip);
        view.showTimelineClip(mediaClip);
    }

    /**
     * Streams with equal start times return early, keeping the clip's bounds as built.
     */
    private void alignClipToFrames(MediaClip clip) {
        VideoFileInfo fileInfo = clip.getVideoFileInfo();
        // Video and audio streams that start together are left untouched, so the clip keeps
        // whatever cut and source bounds it was built with.
        if (fileInfo.getStartTime() == fileInfo.getAudioStartTime()) {
            return;
        }

        // File times are scaled to microseconds. E.g. video starting at 0.5 s for 10 s and audio
        // at 0.2 s for 9 s give cutStart max(500,000, 200,000) = 500,000 and cutEnd
        // min(10,500,000, 9,200,000) = 9,200,000.
        long microFactor = TimeUnit.SECONDS.toMicros(1);
        long startTime = new BigNumber(fileInfo.getStartTime()).multiply(microFactor).toLong();
        long endTime = new BigNumber(fileInfo.getAudioStartTime()).multiply(microFactor).toLong();
        long startPadding = new BigNumber(fileInfo.getVideoDuration()).multiply(microFactor).toLong();
        long endPadding = new BigNumber(fileInfo.getAudioDuration()).multiply(microFactor).toLong();

        // The cut spans where both streams play: from the later stream start (video startTime,
        // audio endTime) to the earlier stream end (each start plus that stream's length).
        long cutStart = Math.max(startTime, endTime);
        long cutEnd = Math.min(startTime + startPadding, endTime + endPadding);

        clip.setCutStart(cutStart);
        clip.setCutEnd(cutEnd);

        // Source bounds are narrowed too, so handle progress 0..1 maps only over the shared span.
        clip.setSourceStart(cutStart);
        clip.setSourceEnd(cutEnd);
        clip.setTrimRange(cutStart, cutEnd);
    }

    /**
     * 播放进度监听
     *
     * @param positionUs 进度
     */
    @Override
    public void onPositionChanged(long positionUs) {
        if (isCutting) {
            return;
        }
        if (mediaClip != null) {
            // The player reports positions relative to the cut start. E.g. cut start 2,000,000,
            // source start 0 and position 1,000,000 give end 3,000,000.
            long end = (positionUs + mediaClip.getCutStartTime()) - mediaClip.getSourceStart();
            view.setTimelineEnd(end);
            view.setTimelineScale(positionToProgress(positionUs + mediaClip.getCutStartTime(), mediaClip));
        }
    }

    /**
     * 切换播放/暂停
     */
    @Override
    public void togglePlayPause() {
        // Toggling is ignored while the player is still preparing.
        if (playbackController.isPreparing()) {
            return;
        }

        if (playbackController.isPlaying()) {
            playbackController.pause();
        } else {
            playbackController.play();
        }
    }

    @Override
    public void stopPlayback() {
        // Restarts playback from position 0.
        seekToTime(0L, true, true);
        playbackController.play();
    }

    @Override
    public boolean isSeekInProgress() {
        // True while a cut drag is active or while canSeek is still true.
        return isCutting || canSeek;
    }

    private void restoreClipRange() {
        if (mediaClip != null) {
            // Converts the restored absolute seek position to a cut-relative one, clamped at 0,
            // before resetting the range.
            long originPositionUs = Math.max(seekPositionUs - mediaClip.getCutStartTime(), 0);
            setClipRange(mediaClip, mediaClip.getCutStartTime(), mediaClip.getCutEndTime());
            seekToClipTime(0, originPositionUs, true, true);
        }
    }

    /**
     * Starts from a square whose side is the smaller screen side minus minOff, e.g. 1080 − 24 =
     * 1056, then lets RectUtils.fitAspectRatio fit it to the clip's aspect ratio.
     */
    private Rect getClipRect(int minOff, float clipAspectRatio) {
        int screenSize = MediaUtils.getScreenMinSize(mContext);
        int clipSize = screenSize - minOff;
        Rect baseRect = new Rect(0, 0, clipSize, clipSize);
        return RectUtils.fitAspectRatio(baseRect, clipAspectRatio);
    }

    @Override
    public void onClipReady(MediaClip mediaClip) {
        // The field must be set first, because restoreClipRange reads it.
        this.mediaClip = mediaClip;
        restoreClipRange();
        Rect baseRect = getClipRect(MediaUtils.dpToPx(mContext, 8.0f), (float) mediaClip.getAspectRatio());
        view.setTimelineEnabled(true);
        view.setTimelineRange(baseRect.width(), baseRect.height());
    }

    @Override
    public void onError(int errorCode) {
        // Errors are shown in a square rect with aspect ratio 1, since no clip ratio may exist.
        view.showClipRect(errorCode, getClipRect(MediaUtils.dpToPx(mContext, 8.0f), 1f));
    }

    @Override
    public void onPause() {
        super.onPause();
        playbackController.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released and touches re-enabled before the sticky VideoCutEvent is posted
        // for whoever subscribes later.
        playbackController.release();
        view.setTouchEnabled(true);
        eventBus.postSticky(new VideoCutEvent());
        mainHandler.postDelayed(this::hideCutPanelAfterAdd, 10);
    }

    private void hideCutPanelAfterAdd() {
        setCutMode(false);
    }
}
