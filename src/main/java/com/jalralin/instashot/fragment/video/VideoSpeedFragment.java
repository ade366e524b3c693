/*
 * Shows and edits the selected clip's speed with a seek bar whose progress maps to a multiplier.
 * The presenter sets the bar through showFilterIndex. User drags are sent as raw progress, and
 * startSpeed and stopSpeed bracket each touch. Apply calls showFragment for this class only when
 * processApply returns true; cancel always calls it, after processCancel.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.mvp.presenter.VideoSpeedPresenter;
import com.jalralin.mvp.view.FilterListView;
import com.welrolin.screenrecorder.R;

import java.util.Locale;

/**
 * The speed panel of the selected clip: the bar runs from 0.5x (0) to 2x (150); letting go of
 * it plays the clip at the new speed, apply keeps it.
 */
public class VideoSpeedFragment extends VideoBaseFragment<FilterListView, VideoSpeedPresenter>
        implements FilterListView {
    private SeekBar speedBar;
    private TextView speedText;

    @Override
    protected VideoSpeedPresenter createPresenter(@NonNull FilterListView view) {
        return new VideoSpeedPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_speed_layout;
    }

    @Override
    protected boolean isEditPanel() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        speedBar = view.findViewById(R.id.seekbar_speed);
        speedText = view.findViewById(R.id.text_speed);
        // The listener is attached after super.onViewCreated, so bar changes made during that call
        // reach no listener.
        super.onViewCreated(view, savedInstanceState);
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showSpeed(progress);
                // Only user drags reach the presenter. A setProgress from showFilterIndex updates
                // the label alone, so the presenter's own value is not sent back to it.
                if (fromUser) {
                    presenter.onSpeedProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                presenter.startSpeed();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.stopSpeed();
            }
        });
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            if (presenter.processApply()) {
                showFragment(VideoSpeedFragment.class);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            presenter.processCancel();
            showFragment(VideoSpeedFragment.class);
        });
    }

    private void showSpeed(int progress) {
        if (speedText != null) {
            // The multiplier is (progress + 50) / 100: 0 gives 0.50x, 50 gives 1.00x and 150 gives
            // 2.00x. Locale.ENGLISH keeps the decimal separator a dot whatever the device locale.
            speedText.setText(String.format(Locale.ENGLISH, "%.2fx", (progress + 50) / 100f));
        }
    }

    @Override
    public void showFilterIndex(int position) {
        if (speedBar != null) {
            speedBar.setProgress(position);
        }
        // Called directly because setProgress updates the label only once the listener is
        // attached, or when the progress actually changes.
        showSpeed(position);
    }

    @Override
    public void updateTimeline(long timeUs) {
    }

    @Override
    public void updateEditState(int state) {
        setEditMode(state);
    }
}
