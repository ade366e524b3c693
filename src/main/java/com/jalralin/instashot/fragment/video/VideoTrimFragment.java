/*
 * Shows and edits the trim, cut and split positions of one clip using three seek bars and three
 * mode tabs, holding each position as a fraction from 0 to 1 of the clip. A user drag updates the
 * matching field and passes the fraction to VideoCutPresenter, which calls back through the
 * SpeedView methods to move bars, select a tab, show durations and replace the split list. Only in
 * mode 2 does the play indicator also set the split point, which getSplitSegments and isSplitValid
 * read to give two pieces or the whole clip. Cancel always reopens the panel through showFragment,
 * apply only when processApply returns true.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.widget.SplitSegment;
import com.jalralin.mvp.presenter.VideoCutPresenter;
import com.jalralin.mvp.view.SpeedView;
import com.jalralin.utils.TimeFormatUtils;
import com.welrolin.screenrecorder.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The clip cutting panel: trim (keep the part between the two handles), cut (take it out) or
 * split (at the middle bar) the selected clip. The handles and the bar run from 0 to 1 over the
 * clip; the presenter's delegate of the chosen mode does the edit.
 */
public class VideoTrimFragment extends VideoBaseFragment<SpeedView, VideoCutPresenter>
        implements SpeedView {
    /**
     * Seek bars move in whole steps, so fractions are multiplied or divided by 1000: 0.25 of the
     * clip is step 250, giving a resolution of a thousandth of the clip.
     */
    private static final float SEEK_MAX = 1000f;
    /**
     * One second in microseconds, compared in isSplitValid with clip.getDuration() scaled by each
     * side's fraction.
     */
    private static final long MIN_PIECE_US = TimeUnit.SECONDS.toMicros(1);

    private SeekBar startBar;
    private SeekBar progressBar;
    private SeekBar endBar;
    private TextView durationText;
    /**
     * The array index is the mode number: 0 trim, 1 cut, 2 split, in the order the tab ids are
     * bound in onViewCreated and matched in setSpeedIndex.
     */
    private final TextView[] modeTabs = new TextView[3];

    private MediaClip clip;
    private int mode;
    private float startProgress;
    /**
     * Starts at 1 so that, before any callback, the handles span the whole clip.
     */
    private float endProgress = 1f;
    private float indicatorProgress;
    /**
     * -1 means no split point; isSplitValid and refreshSplits treat any value outside the open
     * range 0..1 as none.
     */
    private float splitProgress = -1f;
    private boolean changed;
    private boolean interactive = true;
    private boolean trimEnabled;
    /**
     * Replaced by a copy in showSplits and handed out as a copy by getSavedSplits, so no caller
     * shares this list.
     */
    private List<Float> splits = new ArrayList<>();

    @Override
    protected VideoCutPresenter createPresenter(@NonNull SpeedView view) {
        return new VideoCutPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_trim_layout;
    }

    @Override
    protected boolean isEditPanel() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views are bound before super.onViewCreated so any SpeedView setter reached during
        // the base setup finds them; the setters also skip null views.
        startBar = view.findViewById(R.id.seekbar_start);
        progressBar = view.findViewById(R.id.seekbar_progress);
        endBar = view.findViewById(R.id.seekbar_end);
        durationText = view.findViewById(R.id.text_duration);
        modeTabs[0] = view.findViewById(R.id.btn_trim);
        modeTabs[1] = view.findViewById(R.id.btn_cut);
        modeTabs[2] = view.findViewById(R.id.btn_split);
        super.onViewCreated(view, savedInstanceState);
        for (int i = 0; i < modeTabs.length; i++) {
            // Copies the loop index so each listener keeps its own mode; the tab is selected here
            // first, then the presenter switches to that mode's delegate.
            final int newMode = i;
            modeTabs[i].setOnClickListener(v -> {
                setSpeedMode(newMode);
                presenter.switchDelegate(newMode);
            });
        }
        startBar.setOnSeekBarChangeListener(new HandleListener(true));
        endBar.setOnSeekBarChangeListener(new HandleListener(false));
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    // For example, step 400 gives 0.4 of the clip.
                    indicatorProgress = value / SEEK_MAX;
                    // In trim and cut modes moving the middle bar leaves splitProgress unchanged.
                    if (mode == 2) {
                        splitProgress = indicatorProgress;
                    }
                    presenter.updateTrimPosition(indicatorProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A middle-bar drag is bracketed by beginScrubbing and endScrubbing, while a
                // handle drag uses beginPreview and finishScrubbing(true).
                presenter.beginScrubbing();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.endScrubbing();
            }
        });
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            // The panel is reopened only when processApply returns true; otherwise it stays as it
            // is.
            if (presenter.processApply()) {
                showFragment(VideoTrimFragment.class);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            // Cancel reopens the panel whatever processCancel did.
            presenter.processCancel();
            showFragment(VideoTrimFragment.class);
        });
    }

    /** A trim or cut handle: the start (left) or the end one. */
    private class HandleListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * True for the start handle; it picks both the field written and the side reported to the
         * presenter.
         */
        private final boolean left;

        HandleListener(boolean left) {
            this.left = left;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            if (fromUser) {
                // For example, the end handle at step 750 sets endProgress to 0.75 and reports
                // 0.75 with left false.
                float progress = value / SEEK_MAX;
                if (left) {
                    startProgress = progress;
                } else {
                    endProgress = progress;
                }
                presenter.updateTrimPositionWithSide(progress, left);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            presenter.beginPreview();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            presenter.finishScrubbing(true);
        }
    }

    private static void setBar(SeekBar bar, float progress) {
        if (bar != null) {
            // Rounds to the nearest step, so 0.3337 becomes 334; a bar not yet bound is skipped.
            bar.setProgress(Math.round(progress * SEEK_MAX));
        }
    }

    // ---- SpeedView: the panel's state

    @Override
    public void showSpeedClip(MediaClip clip) {
        showClip(clip);
    }

    @Override
    public void showSpeedClipInfo(MediaClip clip) {
        showClip(clip);
    }

    @Override
    public void showClip(MediaClip clip) {
        // The clip is stored even when null so later range and split checks see no clip, while the
        // duration label changes only for a real clip.
        this.clip = clip;
        if (clip != null) {
            setDurationText(TimeFormatUtils.formatMillisWithDecimal(clip.getDuration()));
        }
    }

    @Override
    public void showSpeedPoints(List<Float> points) {
        showSplits(points);
    }

    @Override
    public void setSpeedVisible(boolean visible) {
        setSpeedPanelVisible(visible);
    }

    @Override
    public void setSpeedEnabled(boolean enable) {
        setSpeedInteractive(enable);
    }

    @Override
    public void setSpeedIndex(int index) {
        // Selects the tab with the matching index and deselects the rest; an index outside 0..2
        // deselects all three.
        for (int i = 0; i < modeTabs.length; i++) {
            if (modeTabs[i] != null) {
                modeTabs[i].setSelected(i == index);
            }
        }
    }

    @Override
    public void setSpeedValue(float value) {
        setIndicatorProgress(value);
    }

    @Override
    public void setSpeedStart(long totalDurationUs) {
        showEditTitle(TimeFormatUtils.formatMillisWithDecimal(totalDurationUs));
    }

    @Override
    public void setSpeedEnd(long endTime) {
    }

    @Override
    public void setSpeedDuration(long duration) {
        setDurationText(TimeFormatUtils.formatMillisWithDecimal(duration));
    }

    @Override
    public void setSpeedRange(long startTime, long endTime) {
    }

    @Override
    public void resetSpeed() {
        // Returns both handles to the full clip; the play indicator and the split point keep their
        // values.
        startProgress = 0f;
        endProgress = 1f;
        setBar(startBar, 0f);
        setBar(endBar, 1f);
    }

    @Override
    public void setSpeedMode(int mode) {
        // Stores the mode and selects its tab without calling the presenter; the tab click
        // listener makes that call itself.
        this.mode = mode;
        setSpeedIndex(mode);
    }

    @Override
    public void setSpeedMax(float value) {
    }

    @Override
    public void setSpeedMin(float value) {
    }

    @Override
    public void setSpeedStep(float value) {
    }

    @Override
    public float getSpeedValue() {
        return indicatorProgress;
    }

    @Override
    public float getSpeedMax() {
        // The bars are reported to the presenter as a range from 0 to 1.
        return 1f;
    }

    @Override
    public float getSpeedMin() {
        return 0f;
    }

    @Override
    public int getSpeedMode() {
        return mode;
    }

    @Override
    public List<Float> getSpeedPoints() {
        return getSavedSplits();
    }

    @Override
    public List<SplitSegment> getSpeedItems() {
        return getSplitSegments();
    }

    @Override
    public boolean isSpeedEnabled() {
        return interactive;
    }

    @Override
    public void setSpeedTime(long offsetUs, String text) {
        showEditLabel(offsetUs, text);
    }

    @Override
    public void setSpeedPanelVisible(boolean visible) {
        setLoading(visible);
    }

    @Override
    public void setSpeedInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public void setDurationText(String text) {
        if (durationText != null) {
            durationText.setText(text);
        }
    }

    @Override
    public void setCursorVisible(boolean visible) {
    }

    @Override
    public void setCutRange(long startUs, long endUs) {
        // Turns absolute times into fractions of the clip, e.g. 2 s to 6 s of a 10 s clip gives
        // 0.2 and 0.6; with no clip or a zero duration the handles stay put, which also avoids
        // dividing by zero.
        if (clip != null && clip.getDuration() > 0) {
            setStartProgress((float) startUs / clip.getDuration());
            setEndProgress((float) endUs / clip.getDuration());
        }
    }

    @Override
    public void setStartProgress(float progress) {
        startProgress = progress;
        setBar(startBar, progress);
    }

    @Override
    public void setEndProgress(float progress) {
        endProgress = progress;
        setBar(endBar, progress);
    }

    @Override
    public void setIndicatorProgress(float progress) {
        indicatorProgress = progress;
        setBar(progressBar, progress);
    }

    @Override
    public float getIndicatorProgress() {
        return indicatorProgress;
    }

    @Override
    public float getStartProgress() {
        return startProgress;
    }

    @Override
    public float getProgress() {
        return indicatorProgress;
    }

    @Override
    public void setProgress(float progress) {
        setIndicatorProgress(progress);
    }

    @Override
    public float getSplitProgress() {
        return splitProgress;
    }

    @Override
    public void showSplitProgress(float progress) {
        // Stores the split point and moves the middle bar to it, so the bar and splitProgress
        // agree.
        splitProgress = progress;
        setIndicatorProgress(progress);
    }

    @Override
    public List<Float> getSavedSplits() {
        return new ArrayList<>(splits);
    }

    /** Two pieces at the split bar when both keep a second at least, else the whole clip. */
    @Override
    public List<SplitSegment> getSplitSegments() {
        // Without a valid split the whole clip is one segment from 0 to 1.
        if (!isSplitValid()) {
            return Collections.singletonList(new SplitSegment(0f, 1f));
        }
        List<SplitSegment> segments = new ArrayList<>();
        // For example, a split at 0.4 gives the pieces 0..0.4 and 0.4..1.
        segments.add(new SplitSegment(0f, splitProgress));
        segments.add(new SplitSegment(splitProgress, 1f));
        return segments;
    }

    @Override
    public boolean isSplitValid() {
        // The unset value -1 and the ends 0 and 1 are rejected before the duration is read.
        if (clip == null || splitProgress <= 0f || splitProgress >= 1f) {
            return false;
        }
        long duration = clip.getDuration();
        // Each side must reach one second: in a 10 s clip a split at 0.05 leaves 0.5 s before it
        // and fails, while at 0.1 both sides have at least 1 s and it passes. The products are
        // computed in float.
        return duration * splitProgress >= MIN_PIECE_US && duration * (1f - splitProgress) >= MIN_PIECE_US;
    }

    @Override
    public void refreshSplits() {
        // Rebuilds the saved list from the current split point, holding at most one entry; unlike
        // isSplitValid it does not apply the one-second minimum.
        splits.clear();
        if (splitProgress > 0f && splitProgress < 1f) {
            splits.add(splitProgress);
        }
    }

    @Override
    public void setSplitVisible(boolean visible) {
    }

    @Override
    public void setSplitsEnabled(boolean enabled) {
    }

    @Override
    public void showSplits(List<Float> splits) {
        // A null list is stored as empty so later copies and reads need no null check.
        this.splits = splits == null ? new ArrayList<>() : new ArrayList<>(splits);
    }

    @Override
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void setTrimEnabled(boolean enabled) {
        trimEnabled = enabled;
    }

    @Override
    public void setPlayTime(float progress) {
        setIndicatorProgress(progress);
    }

    @Override
    public void setEditTime(float progress) {
        setStartProgress(progress);
    }

    @Override
    public void setEditEndTime(float progress) {
        setEndProgress(progress);
    }

    @Override
    public void setSelectionRange(long startUs, long endUs) {
        // Shows the selection length, clamped to zero when the end comes before the start.
        setDurationText(TimeFormatUtils.formatMillisWithDecimal(Math.max(endUs - startUs, 0L)));
    }

    @Override
    public void showError(int errorCode, String message) {
        showEditText(errorCode, message);
    }

    @Override
    public void showFileNotFoundError(int requestCode, int errorCode, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateTimeline(long timeUs) {
    }

    @Override
    public void updateEditState(int state) {
        setEditMode(state);
    }
}
