/*
 * Holds the state and helpers shared by clip cut editors that drive a speed track view. The
 * constructor takes the view, playback controller, selected clip and cut clip from the
 * ClipEditContract host, finds the cut clip's index in the MediaClipManager singleton and can
 * reposition the other clips. Subclasses supply the cut lifecycle. The helpers convert clip time
 * to playback time by dividing by the clip speed before seeking. cancelCut restores the range
 * stored in the host's MediaClipInfo, and saveState/restoreState carry the index and times across
 * a Bundle.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.common.ClipTimeMapper;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.view.SpeedView;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.TimeFormatUtils;

abstract class BaseCutDelegate {
    static final long UPDATE_INTERVAL_US = 100000;

    Context context;
    MediaClip selectedClip;
    ClipEditContract host;
    SpeedView view;
    PlaybackController controller;
    MediaClip cutClip;
    MediaClipManager clipManager;
    int cutClipIndex;
    /**
     * The cut range and positions are written by saveState and read back by restoreState. They
     * stay 0 until set.
     */
    long cutStartTime = 0;
    long cutEndTime = 0;
    long cutPositionUs = 0;
    long seekPositionUs = 0;
    /**
     * Set to true after play actions. runDelayed replaces it with its own argument.
     */
    boolean shouldRefresh = true;
    /**
     * Pushes the total duration of all clips to the view's speed start.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            view.setSpeedStart(clipManager.getTotalDuration());
        }
    };

    BaseCutDelegate(Context context, ClipEditContract host, boolean updateState) {
        this.context = context;
        this.host = host;
        this.view = host.getTrackView();
        this.controller = host.getPlaybackController();
        this.selectedClip = host.getCurrentClip();
        this.cutClip = host.getNextClip();

        clipManager = MediaClipManager.getInstance(context);
        // The index must be resolved before updateClipStates uses it.
        updateCutIndex();

        if (updateState) {
            updateClipStates(cutClipIndex);
        }
    }

    /**
     * Maps an absolute time to a progress value within the clip's start–end range. seekToClipTime
     * does the reverse.
     */
    float clipTimeToSeek(MediaClip clip, long timeUs) {
        return ClipTimeMapper.timeToProgress(timeUs, clip.getStartTime(), clip.getEndTime());
    }

    long seekToClipTime(MediaClip clip, float seekTime) {
        return ClipTimeMapper.progressToTime(clip.getStartTime(), clip.getEndTime(), seekTime);
    }

    MediaClipInfo getVideoProperty() {
        return host.getVideoFile();
    }

    public abstract void onCutStarted();

    public abstract void onCutExited();

    public abstract void onCutFinished();

    public abstract void applyClipChange(MediaClip clip, long cutPositionUs);

    void updateCutIndex() {
        // Call this again after the clip list changes, or cutClipIndex keeps pointing at the old
        // position.
        this.cutClipIndex = clipManager.indexOfClip(cutClip);
    }

    public void onReset() {
    }

    public void saveState(Bundle bundle) {
        bundle.putInt("mCurrentCutClipIndex", cutClipIndex);
        bundle.putLong("mCurrentCutStartTime", cutStartTime);
        bundle.putLong("mCurrentCutEndTime", cutEndTime);
        bundle.putLong("mCurrentCutPositionUs", cutPositionUs);
        bundle.putLong("mCurrentSeekPositionUs", seekPositionUs);
    }

    public void restoreState(Bundle bundle) {
        // A missing key gives index -1; the missing long values come back as 0.
        cutClipIndex = bundle.getInt("mCurrentCutClipIndex", -1);
        cutStartTime = bundle.getLong("mCurrentCutStartTime");
        cutEndTime = bundle.getLong("mCurrentCutEndTime");
        cutPositionUs = bundle.getLong("mCurrentCutPositionUs");
        seekPositionUs = bundle.getLong("mCurrentSeekPositionUs");
    }

    /**
     * Acts only while a clip is selected. It seeks the controller to clip 1 and clears the
     * selection both here and on the host.
     */
    void clearSelection() {
        if (selectedClip != null) {
            controller.seekToClip(1);
            selectedClip = null;
            host.setMediaClip(null);
        }
    }

    /**
     * Clips before the index get seekToClip(0), clips after it get seekToClip(1), and the index
     * itself is skipped. With 4 clips and index 2, i=0 and i=1 seek to 0 and i=3 seeks to 1.
     */
    private void updateClipStates(int index) {
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            if (index > i) {
                controller.seekToClip(0);
            } else if (index < i) {
                controller.seekToClip(1);
            }
        }
    }

    /**
     * Re-adds each clip at its own position, except the one at the given index and the selected
     * clip. A missing file is only logged and the clip is still added.
     */
    void updateOtherClips(int index) {
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            MediaClip clip = clipManager.getClip(i);
            if (index != i && clip != selectedClip) {
                if (!FileUtils.fileExists(clip.getFileInfo().getPath())) {
                    Logger.debug("BaseCutDelegate", "File " + clip.getFileInfo().getPath() + " does not exist!");
                }
                controller.addVideo(clip, i);
            }
        }
    }

    // Clip time is divided by the clip speed to get the playback time.
    void seekTo(long seekUs) {
        // For example, seekUs 2,000,000 at speed 2.0 sends 1,000,000 to the view.
        view.setSpeedEnd((long) (seekUs / cutClip.getSpeed()));
    }

    void setProgressUs(long seekUs) {
        view.setSpeedDuration(seekUs);
    }

    void notifyClipSelected(int clipIndex) {
        if (host != null){
            host.setClipIndexValue(clipIndex);
            view.setSpeedRange(clipIndex, 0L);
        }
    }

    void seekPlayback(long seekUs, boolean smoothScroll, boolean triggerSyncVideo) {
        // Uses the same speed division as seekTo. When there is no host, the seek is skipped.
        long playbackUs = (long) (seekUs / cutClip.getSpeed());
        if (host != null)
        host.seekTo(playbackUs, smoothScroll, triggerSyncVideo);
    }

    void seekClip(int index, long seekUs, boolean smoothScroll, boolean triggerSyncVideo) {
        long playbackUs = (long) (seekUs / cutClip.getSpeed());
        if (host != null)
            host.seekClipTo(index, playbackUs, smoothScroll, triggerSyncVideo);
    }

    /**
     * Pauses first. When trimClip succeeds, the controller receives the clip's new property and
     * this returns false. A true result means the trim did not apply, and cancelCut stops there.
     */
    boolean canCutRange(int index, long start, long end) {
        controller.pause();
        if (clipManager.trimClip(cutClip, start, end)) {
            controller.setClipProperty(index, cutClip.getProperty());
            return false;
        }

        return true;
    }

    public void updateProgress() {
        float progressInSeconds = view.getSpeedValue();
        host.setRatio(progressInSeconds);
    }

    /** Cancel: the clip goes back to the range it had when the panel opened. */
    public void cancelCut() {
        if (cutClip == null) {
            return;
        }

        controller.pause();
        clearSelection();
        updateOtherClips(cutClipIndex);

        // The change flag is computed before the times are reset, because it compares the current
        // range with the stored one.
        boolean hasChanged = cutClip.getStartTime() != getVideoProperty().getStartTime()
                || cutClip.getEndTime() != getVideoProperty().getEndTime();
        cutClip.setStartTime(getVideoProperty().getStartTime());
        cutClip.setEndTime(getVideoProperty().getEndTime());
        if (canCutRange(cutClipIndex, getVideoProperty().getCutStartTime(), getVideoProperty().getCutEndTime()))
            return;
        if (hasChanged) cutClip.updateTimeRange();
        notifyClipSelected(cutClipIndex);
        // The offset is the cut clip's start on the overall timeline. It is shown both as a raw
        // value and as formatted text.
        long offset = clipManager.getClipStartTime(cutClipIndex);
        view.setSpeedTime(offset, TimeFormatUtils.formatMillisWithDecimal(offset));
        view.setSpeedStart(clipManager.getTotalDuration());
    }

    public void onSeek(float seekUs) {
        view.setSpeedPanelVisible(false);
        view.setSpeedInteractive(false);
    }

    public void onSeekFinished(float time, boolean changeProgress) {
        view.setSpeedPanelVisible(false);
        view.setSpeedInteractive(false);
    }

    /**
     * Returns early while playing, leaving shouldRefresh unchanged. Otherwise it calls pause when
     * paused, or play when neither, and then sets shouldRefresh.
     */
    public void togglePlay() {
        if (controller.isPlaying()) {
            return;
        } else if (controller.isPaused()) {
            controller.pause();
        } else {
            controller.play();
        }
        shouldRefresh = true;
    }

    public void pausePlaybackForEdit() {
        controller.pause();
    }

    public void startPlayback() {
        // Seeks to 0 with smooth scrolling and video sync before starting playback.
        seekPlayback(0L, true, true);
        controller.play();
        shouldRefresh = true;
    }

    public void pausePlayback() {
        controller.pause();
    }

    public void runDelayed(Runnable runnable, boolean shouldRefresh) {
        // The flag is stored before the runnable is posted, so the posted code can read the new
        // value.
        this.shouldRefresh = shouldRefresh;
        HandlerUtils.post(runnable);
    }
}
