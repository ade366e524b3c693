/*
 * Handles trimming of one media clip, cutClip. It keeps a pending range, cutStartTime to
 * cutEndTime, inside the clip's cut bounds. It turns seekbar ratios into times through
 * ClipTimeMapper and moves the player and the view as handles are dragged. onCutStarted fills the
 * view from the clip, onSeek and onSeekFinished move the playhead or a handle, and runDelayed and
 * updateProgress write the range to clipManager. onCutExited commits the range and requests frames
 * and a thumbnail, while onCutFinished puts the original bounds back. On devices below the
 * large-memory threshold, playback is seeked only when ExtractHelper.extractClip returns false.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.extractVideo.ExtractHelper;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.ClipTimeMapper;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.utils.LargeMemoryChecker;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ToastUtils;
import com.jalralin.utils.ExtractVideoThumbnailWorker;

import java.util.concurrent.TimeUnit;

import unnamed.ClipTimelineUtils;
import unnamed.ImageSize;

class VideoTrimDelegate extends BaseCutDelegate {
    /**
     * Runs on the main thread and posts the edit-time labels 200 ms after scrubLeft and
     * scrubRight.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ExtractHelper extractHelper;

    VideoTrimDelegate(Context context, ClipEditContract contract, boolean drag) {
        super(context, contract, drag);
        this.extractHelper = ExtractHelper.getInstance();

        if (extractHelper != null) {
            extractHelper.init(context);
        }
    }

    @Override
    void updateCutIndex() {
        super.updateCutIndex();
        // The pending range starts as the clip's whole start-to-end span, with the playhead at its
        // start.
        cutStartTime = cutClip.getStartTime();
        cutEndTime = cutClip.getEndTime();
        cutPositionUs = cutClip.getStartTime();
    }

    /**
     * Compares the cut bounds with the original bounds, and the result enables trimming in the
     * view.
     */
    private boolean hasChangedRange() {
        return cutClip.getCutStart() != cutClip.getOriginalStart()
                || cutClip.getCutEnd() != cutClip.getOriginalEnd();
    }

    /**
     * Compares the pending range with the cut bounds, and the result drives the view's changed
     * flag.
     */
    private boolean isRangeModified() {
        return cutStartTime != cutClip.getCutStart()
                || cutEndTime != cutClip.getCutEnd();
    }

    /**
     * A ratio of −1 means the host position is used, clamped to at least 0. Any other ratio is
     * mapped to a clip time and turned into an offset from the clip's start, but only if it lies
     * within start to end; otherwise the offset is 0. For example, start 2,000,000 and a position
     * of 5,000,000 give 3,000,000.
     */
    private long getSeekOffset(float ratio) {
        long position = seekToClipTime(cutClip, ratio);
        long offset = 0L;

        if (ratio != -1.0F) {
            if (position >= cutClip.getStartTime() && position <= cutClip.getEndTime()) {
                offset = position - cutClip.getStartTime();
            }
        } else {
            offset = Math.max(host.getPosition(), 0L);
        }

        return offset;
    }

    private void applyOffset(long offset) {
        // The offset is turned back into a time relative to the cut start for seekTo, and into a
        // timeline value for the play-time label.
        seekTo(cutClip.getStartTime() + offset - cutClip.getCutStart());
        view.setPlayTime(clipTimeToSeek(cutClip, offset + cutClip.getStartTime()));
    }

    private void seekToRatio() {
        long offset = getSeekOffset(host.getRatio());
        applyOffset(offset);
        seekPlayback(offset, true, true);
    }

    @Override
    public void onCutStarted() {
        if (cutClip == null) {
            Logger.warn("VideoTrimDelegate", "mCurrentCutClip failed, mCurrentCutClip == null");
            return;
        }

        controller.pause();
        // The clip's property is loaded into slot 0 before seeking, so the seek lands on this
        // clip.
        controller.setClipProperty(0, cutClip.getProperty());

        seekToRatio();

        view.setTrimEnabled(hasChangedRange());
        view.setChanged(isRangeModified());
        view.setEditTime(clipTimeToSeek(cutClip, cutStartTime));
        view.setEditEndTime(clipTimeToSeek(cutClip, cutEndTime));
        setProgressUs(Math.max(cutEndTime - cutStartTime, 0L));
        view.setSelectionRange(cutStartTime - cutClip.getCutStart(),
                cutEndTime - cutClip.getCutStart());
    }

    @Override
    public void updateProgress() {
        super.updateProgress();
        clipManager.setClipRange(cutClip, getVideoProperty().getStartTime(),
                getVideoProperty().getEndTime());
    }

    @Override
    public void onCutExited() {
        if (cutClip == null) {
            return;
        }

        clearSelection();
        updateOtherClips(cutClipIndex);

        long cutDuration = cutEndTime - cutStartTime;
        long clipDuration = cutClip.getDuration();
        // Whole seconds come from integer division. A clip of 3.5 s (3 whole seconds) cut to 0.8 s
        // (0 whole seconds) shows the warning and commits the video property's range instead of
        // the pending one.
        boolean showWarning = (clipDuration / TimeUnit.SECONDS.toMicros(1L) >= 1L)
                && cutDuration / TimeUnit.SECONDS.toMicros(1L) < 1L;

        if (showWarning) {
            canCutRange(cutClipIndex, getVideoProperty().getStartTime(), getVideoProperty().getEndTime());
            scrubLeft(cutClipIndex);
            ToastUtils.showToastDuration(context,
                    context.getResources().getString(R.string.video_too_short_after_cut_hint) + " > 1s", 0);
        } else {
            canCutRange(cutClipIndex, cutStartTime, cutEndTime);
            scheduleFrames();
            scrubRight(cutClipIndex);
        }

        refreshRunnable.run();

        // The thumbnail fits a 72 dp square box scaled to the clip's width-to-height ratio.
        int size = MediaUtils.dpToPx(context, 72f);
        float ratio = (float) cutClip.getWidth() / cutClip.getHeight();
        ImageSize thumbnailSize = CellItemHelper.calcThumbnailSize(size, size, ratio);

        ExtractVideoThumbnailWorker.loadThumbnail(context, cutClip, thumbnailSize.getWidth(), thumbnailSize.getHeight());
    }

    private void scheduleFrames() {
        long rangeStart;
        long rangeEnd;
        // An offset of 0 for the current progress is read as the left end, and frames are taken
        // from the first 12 s (12,000,000 µs) up to the clip end. Otherwise frames come from the
        // last 12 s, down to the clip start; for example, a clip from 0 to 30 s extracts 18 to 30
        // s.
        boolean left = getSeekOffset(view.getProgress()) == 0L;
        if (left) {
            rangeStart = cutClip.getStartTime();
            rangeEnd = Math.min(12000000L + rangeStart, cutClip.getEndTime());
        } else {
            rangeStart = Math.max(cutClip.getEndTime() - 12000000L, cutClip.getStartTime());
            rangeEnd = cutClip.getEndTime();
        }

        ExtractMpegFrames.getInstance().scheduleFrameExtract(
                cutClip, cutClip.getStartTime(), cutClip.getEndTime(), rangeStart, rangeEnd);
    }

    private void scrubLeft(int index) {
        // The host position is used unchanged for the seek, but it is divided by speed for the
        // label. At speed 2, a position of 4,000,000 adds 2,000,000 to the clip offset.
        long startUs = host.getPosition();
        long duration = startUs;
        long speedStart = (long) (duration / cutClip.getSpeed());
        long clipStart = clipManager.getClipOffset(index) + speedStart;

        seekClip(index, duration, true, true);
        view.showEditLabel(clipStart, TimeFormatUtils.formatMillisWithDecimal(clipStart));
        handler.postDelayed(() -> showLeftTime(index, speedStart), 200L);
    }

    private void showLeftTime(int index, long duration) {
        view.showEditTime(index, duration);
    }

    private void scrubRight(int index) {
        // Works like scrubLeft, but the seek offset comes from the view's progress instead of the
        // host position.
        long startUs = getSeekOffset(view.getProgress());
        long speedEnd = (long) (startUs / cutClip.getSpeed());
        long clipEnd = clipManager.getClipOffset(index) + speedEnd;

        seekClip(index, startUs, true, true);
        view.showEditLabel(clipEnd, TimeFormatUtils.formatMillisWithDecimal(clipEnd));
        handler.postDelayed(() -> showRightTime(index, speedEnd), 200L);
    }

    private void showRightTime(int index, long duration) {
        view.showEditTime(index, duration);
    }

    @Override
    public void onCutFinished() {
        if (cutClip == null) {
            return;
        }

        if (controller != null) {
            controller.pause();
        }

        // Nothing is reset when the cut already equals the original bounds. Otherwise the cut, the
        // pending range and the view all return to the original start and end.
        boolean startUnchanged = cutClip.getOriginalStart() == cutClip.getCutStart();
        boolean endUnchanged = cutClip.getOriginalEnd() == cutClip.getCutEnd();
        if (startUnchanged && endUnchanged) {
            return;
        }

        cutClip.resetCut();
        cutClip.setCutStart(cutClip.getOriginalStart());
        cutClip.setCutEnd(cutClip.getOriginalEnd());

        canCutRange(0, cutClip.getOriginalStart(), cutClip.getOriginalEnd());
        host.setVideoFile(cutClip.createClipInfo());
        cutStartTime = cutClip.getOriginalStart();
        cutEndTime = cutClip.getOriginalEnd();
        cutPositionUs = cutStartTime;

        seekPlayback(0L, false, false);

        view.setPlayTime(0.0F);
        view.showClip(cutClip);
        view.setTrimEnabled(false);
        view.setChanged(isRangeModified());
        view.setEditTime(clipTimeToSeek(cutClip, cutStartTime));
        view.setEditEndTime(clipTimeToSeek(cutClip, cutEndTime));
        setProgressUs(Math.max(cutEndTime - cutStartTime, 0L));
        seekTo(cutPositionUs - cutClip.getCutStart());
    }

    @Override
    public void onSeek(float ratio) {
        super.onSeek(ratio);

        // The ratio maps onto the cut bounds. The playback seek is an offset from the clip start,
        // clamped to at least 0.
        seekPositionUs = ClipTimeMapper.progressToTime(cutClip.getCutStart(), cutClip.getCutEnd(), ratio);
        ExtractHelper helper = extractHelper;

        if (!LargeMemoryChecker.isLargeMemory()) {
            if (helper != null && !helper.extractClip(cutClip)) {
                seekPlayback(Math.max(seekPositionUs - cutClip.getStartTime(), 0L), false, false);
            }
        } else {
            seekPlayback(Math.max(seekPositionUs - cutClip.getStartTime(), 0L), false, false);
        }

        seekTo(seekPositionUs - cutClip.getCutStart());
    }

    @Override
    public void onReset() {
        super.onReset();
        seekPlayback(Math.max(seekPositionUs - cutClip.getStartTime(), 0L), true, true);
    }

    @Override
    public void pausePlaybackForEdit() {
        super.pausePlaybackForEdit();
        VideoClipProperty property = cutClip.getProperty();
        property.startTime = cutClip.getCutStart();
        property.endTime = cutClip.getCutEnd();
        controller.setClipProperty(0, property);
    }

    @Override
    public void onSeekFinished(float ratio, boolean left) {
        super.onSeekFinished(ratio, left);

        if (left) {
            cutStartTime = ClipTimeMapper.progressToTime(cutClip.getCutStart(), cutClip.getCutEnd(), ratio);
            // The start handle is clamped to at least MIN_SPLIT_DURATION before the end, and the end
            // handle mirrors this, so the range is never shorter than that.
            cutStartTime = Math.min(cutStartTime, cutEndTime - ClipTimelineUtils.MIN_SPLIT_DURATION);
            cutPositionUs = cutStartTime;
        } else {
            cutEndTime = ClipTimeMapper.progressToTime(cutClip.getCutStart(), cutClip.getCutEnd(), ratio);
            cutEndTime = Math.max(cutEndTime, cutStartTime + ClipTimelineUtils.MIN_SPLIT_DURATION);
            cutPositionUs = cutEndTime;
        }

        // As in onSeek, a device below the large-memory threshold seeks playback only when
        // extractClip returns false, or skips it if the helper is null.
        if (!LargeMemoryChecker.isLargeMemory()) {
            ExtractHelper helper = extractHelper;
            if (helper != null && !helper.extractClip(cutClip)) {
                seekPlayback(cutPositionUs - cutClip.getCutStart(), false, false);
            }
        } else {
            seekPlayback(cutPositionUs - cutClip.getCutStart(), false, false);
        }

        view.setChanged(isRangeModified());
        setProgressUs(Math.max(cutEndTime - cutStartTime, 0L));
        seekTo(cutPositionUs - cutClip.getCutStart());
        // The selection is sent as offsets from the cut start, so 0 marks the left edge of the
        // cut.
        view.setSelectionRange(cutStartTime - cutClip.getCutStart(),
                cutEndTime - cutClip.getCutStart());
    }

    @Override
    public void runDelayed(Runnable move, boolean clear) {
        super.runDelayed(move, clear);

        // The pending range is written to the clip manager first, and the clip's property is
        // reloaded into slot 0. The seek then goes to 0 when clear is set, or otherwise to the end
        // of the range measured from its start.
        clipManager.setClipRange(cutClip, cutStartTime, cutEndTime);
        controller.setClipProperty(0, cutClip.getProperty());
        seekPlayback(clear ? 0L : cutEndTime - cutStartTime, true, true);
    }

    @Override
    public void applyClipChange(MediaClip clip, long duration) {
        // The duration is multiplied by the clip speed, so 1,000,000 at speed 1.5 gives 1,500,000.
        // The seek and label update only while the host is not playing.
        long speed = (long) (duration * clip.getSpeed());
        if (!host.isPlaying()) {
            seekTo(cutClip.getStartTime() + speed - cutClip.getCutStart());
            view.setPlayTime(clipTimeToSeek(cutClip, speed + cutClip.getStartTime()));
        }
    }
}
