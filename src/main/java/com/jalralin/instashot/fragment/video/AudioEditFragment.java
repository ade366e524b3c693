/*
 * Edits one sound clip with four seek bars: start, end and playing position in thousandths of the
 * source length, and volume in hundredths. Drags by the user are turned into fractions and sent to
 * EditAudioPresenter; the presenter sends the clip back through showClipInfo, which sets the bars
 * and keeps the clip for the length label. Apply closes the panel only when the presenter accepts
 * the edit; delete always closes it.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.mvp.presenter.EditAudioPresenter;
import com.jalralin.mvp.view.ClipEditView;
import com.jalralin.utils.TimeFormatUtils;
import com.welrolin.screenrecorder.R;

import unnamed.FragmentHelper;

/**
 * Cuts one sound of the video (args "Key.Selected.Audio.Index"): its start and end, its volume,
 * and plays the part kept; apply hands the cut clip to the editor, delete removes the sound
 * (EditAudioPresenter).
 */
public class AudioEditFragment extends CommonMvpFragment<ClipEditView, EditAudioPresenter>
        implements ClipEditView, SeekBar.OnSeekBarChangeListener {
    /**
     * Scale for the start, end and position bars: progress 250 means 250 / 1000 = 0.25 of the
     * sound.
     */
    private static final float MAX = 1000f;

    private TextView timeText;
    private SeekBar startBar;
    private SeekBar endBar;
    private SeekBar positionBar;
    private SeekBar volumeBar;
    /**
     * The last clip given to showClipInfo; it is null until then, which refreshClip checks.
     */
    private AudioClip clip;

    @Override
    protected EditAudioPresenter createPresenter(@NonNull ClipEditView view) {
        return new EditAudioPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_edit_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        timeText = view.findViewById(R.id.audio_edit_time_text);
        startBar = view.findViewById(R.id.audio_edit_start_seekbar);
        endBar = view.findViewById(R.id.audio_edit_end_seekbar);
        positionBar = view.findViewById(R.id.audio_edit_position_seekbar);
        volumeBar = view.findViewById(R.id.audio_edit_volume_seekbar);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        positionBar.setOnSeekBarChangeListener(this);
        volumeBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            // The panel stays open when applyEdit returns false.
            if (mPresenter.applyEdit()) {
                close();
            }
        });
        view.findViewById(R.id.btn_delete_audio).setOnClickListener(v -> {
            mPresenter.deleteAudio();
            close();
        });
        super.onViewCreated(view, savedInstanceState);
    }

    private void close() {
        // Removes itself from the manager that holds it; state loss is allowed so that a tap after
        // the state was saved does not throw.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Changes made in code, such as the setProgress calls in showClipInfo and setClipSpeed,
        // are ignored, so showing the presenter's values never sends them back to it.
        if (!fromUser) {
            return;
        }
        if (bar == startBar) {
            mPresenter.setStartOffset(progress / MAX);
        } else if (bar == endBar) {
            mPresenter.setEndOffset(progress / MAX);
        } else if (bar == positionBar) {
            mPresenter.seekTo(progress / MAX);
        } else {
            // Any bar other than the three above is the volume bar: progress 80 gives 0.8.
            mPresenter.setVolume(progress / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    /** The playing position, as a fraction of the whole sound. */
    @Override
    public void setClipSpeed(float value) {
        // For example, 0.4 becomes progress 400.
        positionBar.setProgress(Math.round(value * MAX));
    }

    @Override
    public void showClipInfo(AudioClip clip) {
        this.clip = clip;
        // Kept at least 1 so that a source of zero length does not divide by zero.
        long span = Math.max(1, clip.sourceEnd - clip.sourceStart);
        // Cut points are offsets from the source start, scaled to 0..1000: with the source running
        // 0 to 10,000,000 and the cut starting at 2,500,000, progress is 2,500,000 × 1000 /
        // 10,000,000 = 250.
        startBar.setProgress(Math.round((clip.cutStart - clip.sourceStart) * MAX / span));
        endBar.setProgress(Math.round((clip.cutEnd - clip.sourceStart) * MAX / span));
        // Volume 0.8 becomes progress 80, the same scale onProgressChanged divides by.
        volumeBar.setProgress(Math.round(clip.volume * 100));
        refreshClip();
    }

    @Override
    public void refreshClip() {
        if (clip != null) {
            // Shows the kept length, cutEnd minus cutStart, formatted as microseconds by
            // TimeFormatUtils.
            timeText.setText(TimeFormatUtils.formatMicros(clip.cutEnd - clip.cutStart));
        }
    }

    public boolean isFragmentAttached(Class<?> cls) {
        return FragmentHelper.findFragment(mActivity, cls) != null;
    }

    /**
     * As in the album pages, this adds the class with this fragment's arguments when
     * FragmentHelper finds none, rather than removing a tagged fragment.
     */
    public void startFragment(Class<?> cls) {
        if (!isFragmentAttached(cls)) {
            FragmentHelper.addFragment(mActivity, cls, getArguments(), true);
        }
    }
}
