/*
 * Runs split mode inside cut editing. It tracks a split point, cutPositionUs, within the clip's
 * startTimeUs–endTimeUs range and keeps the player and split view in step as the user seeks. When
 * the mode exits, it turns the view's split segments into separate clips. Progress values are
 * mapped to times with ClipTimeMapper against that range, while player seeks take offsets measured
 * from startTimeUs. The host's ratio uses the cutStart–cutEnd range instead, so
 * syncProgressFromSplit and restoreCutPosition convert between the two ranges. Saved state holds
 * the split progress and the split marks as a Gson JSON list.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.extractVideo.ExtractHelper;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.ClipTimeMapper;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.widget.SplitSegment;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

class VideoSplitDelegate extends BaseCutDelegate {

    /**
     * getInstance may return null; init is called only when it does not.
     */
    ExtractHelper videoExtractor;

    private long computeCutPosition() {
        // The cut position at progress 0.5 of the clip's start–end range.
        return ClipTimeMapper.progressToTime(cutClip.getStartTimeUs(), cutClip.getEndTimeUs(), 0.5f);
    }

    private long getRelativeCutOffset() {
        // Offset from the clip start: with a start of 2,000,000 and a cut at 5,000,000, this gives
        // 3,000,000, which is what the seek calls take.
        return cutPositionUs - cutClip.getStartTimeUs();
    }

    VideoSplitDelegate(Context context, ClipEditContract host, boolean restored) {
        super(context, host, restored);
        videoExtractor = ExtractHelper.getInstance();
        if (videoExtractor != null) {
            videoExtractor.init(context);
        }
    }

    @Override
    void updateCutIndex() {
        super.updateCutIndex();
        // After the base class updates the cut index, the split point is reset to the middle of
        // the clip.
        cutPositionUs = computeCutPosition();
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putFloat("SplitProgress", view.getSplitProgress());
        outState.putFloat("IndicatorProgress", view.getSplitProgress());

        Gson gson = new Gson();
        try {
            // If serialization fails, the exception is swallowed and no "Splits" key is written,
            // so restoreState returns before restoring any marks.
            outState.putString("Splits", gson.toJson(view.getSavedSplits()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        float splitProgress = savedInstanceState.getFloat("SplitProgress", 0.5f);
        // A missing key falls back to 0.5, the same point that computeCutPosition uses.
        cutPositionUs = ClipTimeMapper.progressToTime(cutClip.getStartTimeUs(), cutClip.getEndTimeUs(), splitProgress);
        view.setProgress(splitProgress);

        String splits = savedInstanceState.getString("Splits");
        // An empty or missing string means no marks are restored.
        if (TextUtils.isEmpty(splits)) return;

        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<Float> type so that Gson can build
            // the right list.
            Type type = new TypeToken<List<Float>>() {
            }.getType();
            List<Float> list = gson.fromJson(splits, type);
            view.showSplits(list);
            // Splits are enabled only when at least one mark was restored.
            view.setSplitsEnabled(list.size() > 0);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void applySplitSegments(List<SplitSegment> segmentList) {
        controller.pause();
        // Both bounds are read once before the loop. The first pass trims cutClip itself, and
        // without this the later segments would map against the already-shortened range.
        long currentSpeedUs = cutClip.getStartTimeUs();
        long totalDurationUs = cutClip.getEndTimeUs();

        for (int k = 0; k < segmentList.size(); k++) {
            SplitSegment segment = segmentList.get(k);
            long startTimeUs = ClipTimeMapper.progressToTime(currentSpeedUs, totalDurationUs, segment.startProgress);
            long endTimeUs = ClipTimeMapper.progressToTime(currentSpeedUs, totalDurationUs, segment.endProgress);
            // Segment k goes to position cutClipIndex + k: with cutClipIndex 2 and three segments,
            // the clips end up at 2, 3 and 4.
            int segmentIndex = cutClipIndex + k;

            MediaClip segmentClip;
            if (k == 0) {
                segmentClip = cutClip;
            } else {
                // The first segment reuses the original clip; each later one is a duplicate that
                // is then inserted into the manager.
                segmentClip = cutClip.duplicate();
            }
            if (segmentClip != cutClip) {
                clipManager.addClip(segmentIndex, segmentClip);
            }

            clipManager.trimClip(segmentClip, startTimeUs, endTimeUs);
            segmentClip.setStartTimeUs(startTimeUs);
            segmentClip.setEndTimeUs(endTimeUs);

            if (k == 0) {
                controller.setClipProperty(cutClipIndex, segmentClip.getClipProperty());
            } else {
                controller.replaceVideo(segmentClip, cutClipIndex + k - 1);
                controller.setClipProperty(segmentIndex, segmentClip.getClipProperty());
                long totalDuration = clipManager.getTotalDuration();
                // The title is refreshed after each added segment because the total duration
                // changes.
                view.showEditTitle(TimeFormatUtils.formatMillisWithDecimal(totalDuration));

            }
        }
    }

    private void syncProgressFromSplit() {
        float splitProgress = view.getProgress();
        long splitPositionUs = ClipTimeMapper.progressToTime(cutClip.getStartTimeUs(), cutClip.getEndTimeUs(), splitProgress);

        // Maps the split position from the clip's start–end range into the cutStart–cutEnd range
        // that the host's ratio uses.
        float timelineProgress = ClipTimeMapper.timeToProgress(splitPositionUs, cutClip.getCutStart(), cutClip.getCutEnd());
        host.setRatio(timelineProgress);
    }

    private void restoreCutPosition() {
        float timelineProgress = host.getRatio();
        // Reverse of syncProgressFromSplit: the host ratio becomes an absolute time in
        // cutStart–cutEnd, then an offset and a split progress relative to the start–end range.
        long timelineCutPositionUs = ClipTimeMapper.progressToTime(cutClip.getCutStart(), cutClip.getCutEnd(), timelineProgress);
        long cutPositionUs = timelineCutPositionUs - cutClip.getStartTimeUs();
        float splitProgress = ClipTimeMapper.timeToProgress(timelineCutPositionUs, cutClip.getStartTimeUs(), cutClip.getEndTimeUs());

        // A position outside the clip falls back to the clip start, with progress 0.
        if (timelineCutPositionUs < cutClip.getStartTimeUs() || timelineCutPositionUs > cutClip.getEndTimeUs()) {
            cutPositionUs = 0;
            splitProgress = 0;
        }

        seekPlayback(cutPositionUs, true, true);
        seekTo(cutPositionUs);
        view.showSplitProgress(splitProgress);
    }

    @Override
    public void onCutStarted() {
        if (cutClip == null) {
            Logger.log("VideoSplitDelegate", "enterCut failed, mCurrentCutClip == null");
            return;
        }
        controller.pause();
        controller.setClipProperty(0, cutClip.getClipProperty());

        restoreCutPosition();
        view.setSplitVisible(true);
        view.setSplitsEnabled(false);

        // The clip's length, clamped to 0 if the end lies before the start.
        setProgressUs(Math.max(cutClip.getEndTimeUs() - cutClip.getStartTimeUs(), 0));
    }

    @Override
    public void updateProgress() {
        super.updateProgress();
        syncProgressFromSplit();
        view.refreshSplits();
    }

    @Override
    public void onCutExited() {
        float progress = view.getSplitProgress();
        boolean segmentValid = view.isSplitValid();
        if (!segmentValid) {
            // The hint is shown only for an invalid point strictly between 0 and 1; at either edge
            // it is only logged. Either way, execution continues below and the segments are
            // applied.
            boolean invalid = progress > 0 && progress < 1;
            if (invalid) {
                String toastString = context.getResources().getString(
                        R.string.video_too_short_after_cut_hint) + " > 1s";
                ToastUtils.showToastDuration(context, toastString, Toast.LENGTH_SHORT);
            }
            Logger.log("VideoSplitDelegate", "The selected position is invalid.");
        }

        if (cutClip == null) {
            return;
        }
        controller.pause();
        List<SplitSegment> segmentList = view.getSplitSegments();
        // Selection is cleared and the other clips are updated before any split is applied.
        clearSelection();
        updateOtherClips(cutClipIndex);

        // More than one segment means a real split, and the selection moves to the second segment.
        // Otherwise the view is only refreshed and the same clip stays selected.
        if (segmentList.size() > 1) {
            applySplitSegments(segmentList);
            refreshRunnable.run();
            cutClip.updateDuration();
            notifyClipSelected(cutClipIndex + 1);
        } else {
            refreshRunnable.run();
            notifyClipSelected(cutClipIndex);
        }
    }

    @Override
    public void onCutFinished() {
        if (controller != null) {
            controller.pause();
        }

        // On finish, the split point returns to the middle, and both the player and the view seek
        // to its offset.
        cutPositionUs = computeCutPosition();
        long relativeCutOffset = getRelativeCutOffset();
        seekPlayback(relativeCutOffset, true, true);

        view.refreshSplits();
        view.setSplitsEnabled(false);
        seekTo(relativeCutOffset);
    }

    @Override
    public void onSeek(float progress) {
        super.onSeek(progress);
        // seekPositionUs is absolute. The player and view receive its offset from the clip start,
        // with both seek flags false during the drag.
        seekPositionUs = ClipTimeMapper.progressToTime(cutClip.getStartTimeUs(), cutClip.getEndTimeUs(), progress);
        seekPlayback(seekPositionUs - cutClip.getStartTimeUs(), false, false);
        seekTo(seekPositionUs - cutClip.getStartTimeUs());
    }

    @Override
    public void onReset() {
        super.onReset();
        // Seeks again to the last seek position, this time with both flags true.
        seekPlayback(seekPositionUs - cutClip.getStartTimeUs(), true, true);
    }

    @Override
    public void onSeekFinished(float progress, boolean dragged) {
        super.onSeekFinished(progress, dragged);
        if (dragged) {
            // A dragged finish sets cutStartTime and a non-dragged one sets cutEndTime; either way
            // the value becomes the new cut position.
            cutStartTime = ClipTimeMapper.progressToTime(cutClip.getStartTimeUs(), cutClip.getEndTimeUs(), progress);
            cutPositionUs = cutStartTime;
        } else {
            cutEndTime = ClipTimeMapper.progressToTime(cutClip.getStartTimeUs(), cutClip.getEndTimeUs(), progress);
            cutPositionUs = cutEndTime;
        }
        long relativeCutOffset = getRelativeCutOffset();
        seekPlayback(relativeCutOffset, false, false);
        seekTo(relativeCutOffset);
    }

    @Override
    public void runDelayed(Runnable posterJob, boolean isSeeking) {
        super.runDelayed(posterJob, isSeeking);
        // After the base class runs the job, the player seeks to the current cut offset.
        seekPlayback(getRelativeCutOffset(), true, true);
    }

    @Override
    public void applyClipChange(MediaClip clip, long durationUs) {
        // Scales the duration by the clip speed: 2,000,000 at speed 2.0 gives 4,000,000. The view
        // is updated only while the host is not playing.
        long selectedDuration = (long) (durationUs * clip.getSpeed());
        if (!host.isPlaying()) {
            seekTo(selectedDuration);
            long currentClipOffsetUs = cutClip.getStartTimeUs();
            float progress = ClipTimeMapper.timeToProgress(selectedDuration + currentClipOffsetUs, clip.getStartTimeUs(), clip.getEndTimeUs());
            view.showSplitProgress(progress);
        }
    }
}
