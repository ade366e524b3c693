/*
 * Removes a middle span from one clip. The player gets two slots: the clip limited to the part
 * before cutStartTime, and a copy limited to the part after cutEndTime, so preview plays the kept
 * parts back to back. During a handle drag, slot 0 spans the full clip and seeks use source time;
 * on release the two slots are rebuilt. Seek positions convert between source offsets and the
 * joined timeline by adding or subtracting the cut span. On exit the copy is inserted after the
 * clip and both are trimmed, unless either side would be under one second.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.widget.Toast;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.extractVideo.ExtractHelper;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.ClipTimeMapper;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.utils.LargeMemoryChecker;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

class VideoCutDelegate extends BaseCutDelegate {
    /**
     * Shared instance, initialised in the constructor when getInstance returns non-null. Every use
     * below checks it for null.
     */
    private ExtractHelper videoExtractor = ExtractHelper.getInstance();

    VideoCutDelegate(Context context, ClipEditContract host, boolean isVideo) {
        super(context, host, isVideo);
        if (videoExtractor != null) {
            videoExtractor.init(context);
        }
    }

    @Override
    void updateCutIndex() {
        super.updateCutIndex();
        // The range starts at the 25% and 75% points and is then clamped. For a 0 to 1.5 s clip, a
        // start under 1 s becomes 1 s and an end over 0.5 s becomes 0.5 s; the max then lifts the
        // end to 1 s, leaving an empty cut.
        cutStartTime = ClipTimeMapper.progressToTime(cutClip.getStartTime(), cutClip.getEndTime(), 0.25f);
        cutEndTime = ClipTimeMapper.progressToTime(cutClip.getStartTime(), cutClip.getEndTime(), 0.75f);
        // Keep at least one second on each side of the cut
        if (cutStartTime - cutClip.getStartTime() < 1_000_000L) {
            cutStartTime = cutClip.getStartTime() + 1_000_000L;
        }
        if (cutClip.getEndTime() - cutEndTime < 1_000_000L) {
            cutEndTime = cutClip.getEndTime() - 1_000_000L;
        }
        cutEndTime = Math.max(cutEndTime, cutStartTime);
    }

    /**
     * Length left after the cut. For a 0 to 10 s clip cut at 2.5 to 7.5 s, this is 2.5 + 2.5 = 5
     * s.
     */
    private long getKeptDuration() {
        return (cutStartTime - cutClip.getStartTime()) + (cutClip.getEndTime() - cutEndTime);
    }

    private void applyCutClipProperties(long leftEnd, long rightStart) {
        // The tail copy is made once and put into slot 1 with position mode 1; later calls only
        // update the time ranges.
        if (selectedClip == null) {
            // The copy is registered with the host through setMediaClip, so
            // VideoCutPresenter.getCurrentClip returns it.
            selectedClip = cutClip.copy();
            selectedClip.setPositionMode(1);
            host.setMediaClip(selectedClip);
            controller.replaceVideo(selectedClip, 0);
        }

        // Slot 0 runs from the clip start to leftEnd and slot 1 from rightStart to the clip end.
        // Both callers pass the current cut range.
        VideoClipProperty leftProperty = cutClip.getVideoClipProperty();
        leftProperty.startTime = cutClip.getStartTime();
        leftProperty.endTime = leftEnd;
        controller.setClipProperty(0, leftProperty);

        VideoClipProperty rightProperty = selectedClip.getVideoClipProperty();
        rightProperty.startTime = rightStart;
        rightProperty.endTime = cutClip.getEndTime();
        controller.setClipProperty(1, rightProperty);
    }

    /**
     * Places the host ratio on the joined timeline. At or before the start handle, slot 0 plays at
     * the same offset; at or after the end handle, slot 1 plays past cutEndTime; inside the cut,
     * playback goes to the start of slot 0 with the indicator at 0. Negative offsets are clamped
     * to 0. VideoCutPresenter reports -1 until setRatio or a restore, which falls into the first
     * branch.
     */
    private void syncCutPlayback() {
        float ratio = host.getRatio();
        long currentTime = ClipTimeMapper.progressToTime(cutClip.getStartTime(), cutClip.getEndTime(), ratio);
        float startRatio = ClipTimeMapper.timeToProgress(cutStartTime, cutClip.getStartTime(), cutClip.getEndTime());
        float endRatio = ClipTimeMapper.timeToProgress(cutEndTime, cutClip.getStartTime(), cutClip.getEndTime());

        long playbackTime;
        int cutClipIndex;

        if (ratio <= startRatio) {
            cutClipIndex = 0;
            playbackTime = currentTime - cutClip.getStartTime();
        } else if (ratio >= endRatio) {
            cutClipIndex = 1;
            playbackTime = currentTime - cutEndTime;
        } else {
            cutClipIndex = 0;
            playbackTime = 0;
            ratio = 0.0f;
        }

        seekClip(cutClipIndex, Math.max(0, playbackTime), true, true);
        view.setIndicatorProgress(ratio);
        view.setStartProgress(startRatio);
        view.setEndProgress(endRatio);
    }

    @Override
    public void onCutStarted() {
        if (cutClip == null) {
            Logger.i("VideoCutDelegate", "selectedCutClip failed, mCurrentCutClip == null");
            return;
        }
        if (controller == null) {
            Logger.i("VideoCutDelegate", "selectedCutClip failed, mVideoPlayer == null");
            return;
        }

        // Pauses first and builds the slots before seeking, so the seek lands in the split layout.
        controller.pause();
        applyCutClipProperties(cutStartTime, cutEndTime);
        syncCutPlayback();

        view.setCursorVisible(false);
        // The progress shows the kept length, and the cut range is sent relative to the clip
        // start.
        setProgressUs(getKeptDuration());
        view.setCutRange(
                cutStartTime - cutClip.getStartTime(),
                cutEndTime - cutClip.getStartTime()
        );
    }

    @Override
    public void onCutFinished() {
    }

    @Override
    public void updateProgress() {
        super.updateProgress();
        clearSelection();
    }

    @Override
    public void onCutExited() {
        if (cutClip == null) {
            return;
        }

        // Integer division rounds down to whole seconds: a 1.9 s side counts as 1 and passes,
        // while 0.9 s counts as 0 and is rejected.
        long leftNormalSpeedDuration = (cutStartTime - cutClip.getStartTime()) / TimeUnit.SECONDS.toMicros(1);
        long rightNormalSpeedDuration = (cutClip.getEndTime() - cutEndTime) / TimeUnit.SECONDS.toMicros(1);

        // Both remaining parts must be at least one second long
        if (leftNormalSpeedDuration < 1 || rightNormalSpeedDuration < 1) {
            // On rejection, nothing is added. The clip's own full property goes back into its
            // slot, the clip is selected again and a toast explains why.
            clearSelection();
            updateOtherClips(cutClipIndex);
            controller.setClipProperty(cutClipIndex, cutClip.getVideoClipProperty());
            refreshRunnable.run();
            notifyClipSelected(cutClipIndex);

            String message = context.getResources().getString(R.string.video_too_short_after_cut_hint)
                    + " > 1s";
            ToastUtils.showToastDuration(context, message, Toast.LENGTH_SHORT);
            return;
        }

        // Inserts the copy right after the clip, then trims each to its kept side; the cut-range
        // fields below mirror the new bounds. Selection then moves to the inserted clip.
        clipManager.addClip(cutClipIndex + 1, selectedClip);
        clipManager.trimClip(cutClip, cutClip.getStartTime(), cutStartTime);
        clipManager.trimClip(selectedClip, cutEndTime, selectedClip.getEndTime());

        cutClip.resetCutRange();
        selectedClip.setCutStartTime(cutEndTime);
        selectedClip.setCutEndTime(selectedClip.getEndTime());
        cutClip.setCutStartTime(cutClip.getStartTime());
        cutClip.setCutEndTime(cutStartTime);

        updateOtherClips(cutClipIndex);
        view.setDurationText(TimeFormatUtils.formatMillisWithDecimal(host.getDurationUs()));
        refreshRunnable.run();
        notifyClipSelected(cutClipIndex + 1);
    }

    private void applyCutPosition(boolean forceRefresh, boolean resetRenderer) {
        // Seeks on the joined timeline. Before the start handle the source offset is used as it
        // is; after it, the cut span is subtracted. For example, with a 0 to 10 s clip cut at 2.5
        // to 7.5 s, 8 s becomes 8 − 5 = 3 s.
        if (view.getIndicatorProgress() <= view.getStartProgress()) {
            seekPlayback(seekPositionUs - cutClip.getStartTime(), forceRefresh, resetRenderer);
        } else {
            long kept = cutEndTime - cutStartTime;
            seekPlayback(seekPositionUs - cutClip.getStartTime() - kept, forceRefresh, resetRenderer);
        }
    }

    @Override
    public void onSeek(float position) {
        super.onSeek(position);

        seekPositionUs = ClipTimeMapper.progressToTime(cutClip.getStartTime(), cutClip.getEndTime(), position);

        // Playback seeks on large-memory devices, or when the extractor exists and extractClip
        // returns false. Without an extractor on other devices, only seekTo below runs.
        if (LargeMemoryChecker.isLargeMemory()) {
            applyCutPosition(false, false);
        } else if (videoExtractor != null && !videoExtractor.extractClip(selectedClip)) {
            applyCutPosition(false, false);
        }

        seekTo(seekPositionUs - cutClip.getStartTime());
    }

    @Override
    public void onReset() {
        super.onReset();
        // Same mapping as in onSeek, but with forced refresh and renderer reset.
        applyCutPosition(true, true);
    }

    @Override
    public void pausePlaybackForEdit() {
        super.pausePlaybackForEdit();
        // While a handle is dragged, slot 0 spans the whole clip, so onSeekFinished can seek with
        // raw source offsets.
        VideoClipProperty leftProperty = cutClip.getVideoClipProperty();
        leftProperty.startTime = cutClip.getStartTime();
        leftProperty.endTime = cutClip.getEndTime();
        controller.setClipProperty(0, leftProperty);
    }

    @Override
    public void onSeekFinished(float position, boolean isStart) {
        super.onSeekFinished(position, isStart);

        if (isStart) {
            cutStartTime = ClipTimeMapper.progressToTime(cutClip.getStartTime(), cutClip.getEndTime(), position);
            // Each handle is kept at least UPDATE_INTERVAL_US inside its clip edge.
            cutStartTime = Math.max(cutStartTime, cutClip.getStartTime() + UPDATE_INTERVAL_US);
            cutPositionUs = cutStartTime;
        } else {
            cutEndTime = ClipTimeMapper.progressToTime(cutClip.getStartTime(), cutClip.getEndTime(), position);
            cutEndTime = Math.min(cutEndTime, cutClip.getEndTime() - UPDATE_INTERVAL_US);
            cutPositionUs = cutEndTime;
        }

        if (LargeMemoryChecker.isLargeMemory()) {
            // Uses the same device condition as onSeek. The offset is not shifted by the cut,
            // because slot 0 still spans the full clip.
            seekPlayback(cutPositionUs - cutClip.getStartTime(), false, false);
        } else if (videoExtractor != null && !videoExtractor.extractClip(selectedClip)) {
            seekPlayback(cutPositionUs - cutClip.getStartTime(), false, false);
        }

        setProgressUs(getKeptDuration());

        seekTo(cutPositionUs - cutClip.getStartTime());
        view.setCutRange(
                cutStartTime - cutClip.getStartTime(),
                cutEndTime - cutClip.getStartTime()
        );
    }

    @Override
    public void runDelayed(Runnable runnable, boolean startSelected) {
        super.runDelayed(runnable, startSelected);

        // Rebuilds the split after the drag. If startSelected is true it seeks to the handle last
        // moved; otherwise it selects 1.
        applyCutClipProperties(cutStartTime, cutEndTime);

        if (startSelected) {
            seekPlayback(cutPositionUs - cutClip.getStartTime(), true, true);
        } else {
            notifyClipSelected(1);
        }
    }

    @Override
    public void applyClipChange(MediaClip currentClip, long playbackTimeUs) {
        // Playback time times speed gives a source offset. When the host is not playing
        // (VideoCutPresenter reports its scrub flag), offsets past the left part have the cut span
        // added back. For example, on a 0 to 10 s clip cut at 2.5 to 7.5 s, 3 s becomes 8 s with
        // the indicator at 0.8, the inverse of applyCutPosition.
        long currentPos = (long) (playbackTimeUs * currentClip.getSpeed());

        if (!host.isPlaying()) {
            if (currentPos > (cutStartTime - cutClip.getStartTime())) {
                currentPos = currentPos - cutStartTime + cutEndTime;
            }
            seekTo(currentPos);
            view.setIndicatorProgress((float) currentPos / (cutClip.getEndTime() - cutClip.getStartTime()));
        }
    }
}
