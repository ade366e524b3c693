/*
 * Drives three seek bars that all share one scale, MAX. A user drag becomes progress / MAX and
 * goes to the presenter, with touch start and end bracketing it as a cut or a seek. The presenter
 * moves the bars back through TimelineView's float setters, each reused as a comment states. The
 * other setters do nothing or show the cut's length. Back is handled only when processCancel says
 * so.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.presenter.VideoAudioCutPresenter;
import com.jalralin.mvp.view.TimelineView;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ToastUtils;
import com.welrolin.screenrecorder.R;

/**
 * Takes the sound of a picked video (args "Key.Selected.Uri") as a new audio clip: the start and
 * end bars cut it, the third bar seeks in it; apply adds it at the playhead
 * (VideoAudioCutPresenter).
 */
public class VideoAudioCutFragment extends VideoBaseFragment<TimelineView, VideoAudioCutPresenter>
        implements TimelineView, SeekBar.OnSeekBarChangeListener {
    /**
     * Converts between fractions of the source and bar progress: 0.25 ↔ 250.
     */
    private static final float MAX = 1000f;

    private TextView timeText;
    private SeekBar startBar;
    private SeekBar endBar;
    private SeekBar seekBar;

    @Override
    protected VideoAudioCutPresenter createPresenter(@NonNull TimelineView view) {
        return new VideoAudioCutPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_audio_cut_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        timeText = view.findViewById(R.id.audio_cut_time_text);
        startBar = view.findViewById(R.id.audio_cut_start_seekbar);
        endBar = view.findViewById(R.id.audio_cut_end_seekbar);
        seekBar = view.findViewById(R.id.audio_cut_seek_seekbar);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> mPresenter.processApply());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> mPresenter.processCancel());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean interceptBackPressed() {
        // The presenter's answer decides whether back is consumed here.
        return mPresenter.processCancel();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Changes made by setProgress are not from the user and are dropped, so the presenter's
        // own updates don't echo back.
        if (!fromUser) {
            return;
        }
        if (bar == seekBar) {
            mPresenter.onSeekProgress(progress / MAX);
        } else {
            // One call serves both cut bars; the flag tells the start bar from the end bar.
            // Example: progress 250 sends 0.25.
            mPresenter.onCutProgress(progress / MAX, bar == startBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Touch start and stop bracket each drag: startSeek / onSeekEnd for the seek bar, startCut
        // / stopCut(false) for the two cut bars.
        if (bar == seekBar) {
            mPresenter.startSeek();
        } else {
            mPresenter.startCut();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (bar == seekBar) {
            mPresenter.onSeekEnd();
        } else {
            mPresenter.stopCut(false);
        }
    }

    @Override
    public void showTimelineClip(MediaClip clip) {
        // Example: cut start 2,000,000 of a source ending at 8,000,000 gives 2,000,000 * 1000 /
        // 8,000,000 = 250. Math.max(1, ...) keeps a zero end from dividing by zero.
        startBar.setProgress(Math.round(clip.getCutStartTime() * MAX / Math.max(1, clip.getSourceEnd())));
        endBar.setProgress(Math.round(clip.getCutEndTime() * MAX / Math.max(1, clip.getSourceEnd())));
        // The label shows the cut's length, not a position.
        setTimelineEnd(clip.getCutDuration());
    }

    @Override
    public void setTimelineEnabled(boolean isEnable) {
        startBar.setEnabled(isEnable);
        endBar.setEnabled(isEnable);
        seekBar.setEnabled(isEnable);
    }

    @Override
    public void setTimelineVisible(boolean visible) {
        // INVISIBLE keeps the bar's space, so the layout doesn't shift when it hides.
        seekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** The cut's start, as progress over the whole file. */
    @Override
    public void setTimelineZoom(float zoom) {
        // Example: 0.4 puts the start bar at 400.
        startBar.setProgress(Math.round(zoom * MAX));
    }

    /** The seek position, as progress over the whole file. */
    @Override
    public void setTimelineScale(float length) {
        // Example: 0.75 puts the seek bar at 750.
        seekBar.setProgress(Math.round(length * MAX));
    }

    @Override
    public void setTimelinePosition(long position) {
    }

    /** The cut's end, as progress over the whole file. */
    @Override
    public void setTimelineOffset(float offset) {
        // Example: 1.0 puts the end bar at 1000.
        endBar.setProgress(Math.round(offset * MAX));
    }

    @Override
    public void setTimelineStart(long startTime) {
    }

    @Override
    public void setTimelineEnd(long endTime) {
        timeText.setText(TimeFormatUtils.formatMicros(endTime));
    }

    @Override
    public void setTimelineRange(int start, int end) {
    }

    @Override
    public void restoreTimelineState(Bundle savedInstanceState) {
    }

    @Override
    public void showClipRect(int errorCode, Rect rect) {
        // Every error code and rect give the same toast; both arguments are ignored.
        ToastUtils.showToastRes(mContext, R.string.file_not_support, Toast.LENGTH_SHORT);
    }
}
