/*
 * Lets the user trim a chosen file before it is added as a clip. Three seek bars drive the
 * presenter. The start and end bars send a cut point as a fraction of SEEK_MAX, together with
 * which end moved. The middle bar seeks the preview, and each drag of any bar is bracketed by the
 * presenter's start and stop calls. The presenter reports back through the VolumeView calls: the
 * duration text, the handles' enabled state and error toasts change the screen, and three of the
 * query calls return the launch flags read from the arguments.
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
import com.jalralin.mvp.presenter.VideoImportPresenter;
import com.jalralin.mvp.view.VolumeView;
import com.jalralin.utils.TimeFormatUtils;
import com.welrolin.screenrecorder.R;

/**
 * Imports a chosen file (argument "Key.Selected.Uri") as a clip: the two handles set the part
 * to keep, the middle bar previews it, apply adds it after the current clip.
 */
public class VideoImportFragment extends VideoBaseFragment<VolumeView, VideoImportPresenter>
        implements VolumeView {
    /**
     * Bar values are divided by this to give the presenter a fraction; for example, a value of 250
     * becomes 0.25.
     */
    private static final float SEEK_MAX = 1000f;

    private SeekBar startBar;
    private SeekBar progressBar;
    private SeekBar endBar;
    private TextView durationText;
    /**
     * Launch flags, read once from the arguments in onViewCreated and returned by the query calls
     * below.
     */
    private boolean fromSelection;
    private boolean fromShare;
    private boolean forceImport;

    @Override
    protected VideoImportPresenter createPresenter(@NonNull VolumeView view) {
        return new VideoImportPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_import_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        startBar = view.findViewById(R.id.seekbar_start);
        progressBar = view.findViewById(R.id.seekbar_progress);
        endBar = view.findViewById(R.id.seekbar_end);
        durationText = view.findViewById(R.id.text_duration);
        Bundle args = getArguments();
        fromSelection = args != null && args.getBoolean("Key.From.Selection.Fragment", false);
        fromShare = args != null && args.getBoolean("Key.From.Share.Action", false);
        // With no arguments the clip is imported at once. Otherwise the force key decides, and its
        // default is the opposite of fromSelection: a picker launch without the key gives false,
        // and any other launch without it gives true.
        forceImport = args == null || args.getBoolean("Key.Force.Import.Clip", !fromSelection);
        super.onViewCreated(view, savedInstanceState);
        startBar.setOnSeekBarChangeListener(new CutListener(true));
        endBar.setOnSeekBarChangeListener(new CutListener(false));
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Only touches are forwarded. Progress set from code also fires this callback with
                // fromUser false, and forwarding it would echo it back to the presenter.
                if (fromUser) {
                    presenter.onSeekProgress(value / SEEK_MAX);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag of the preview bar is wrapped in startSeek and onSeekEnd, with the
                // onSeekProgress calls in between.
                presenter.startSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.onSeekEnd();
            }
        });
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> presenter.processApply());
        // Cancel first lets the presenter undo its work, then calls showFragment with this
        // fragment's own class.
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            presenter.processCancel();
            showFragment(VideoImportFragment.class);
        });
    }

    /**
     * One listener class serves both handles. The flag tells the presenter whether the start or
     * the end moved, since startCut itself takes no flag.
     */
    private class CutListener implements SeekBar.OnSeekBarChangeListener {
        private final boolean start;

        CutListener(boolean start) {
            this.start = start;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            if (fromUser) {
                presenter.onCutProgress(value / SEEK_MAX, start);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            presenter.startCut();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            presenter.stopCut(start);
        }
    }

    @Override
    public void showVolumeClip(MediaClip clip) {
        // Shows the kept length of the clip. A null clip, or a call before the views exist, leaves
        // the text as it is.
        if (clip != null && durationText != null) {
            durationText.setText(TimeFormatUtils.formatMillisWithDecimal(clip.getCutDuration()));
        }
    }

    @Override
    public void setVolumeEnabled(boolean isEnable) {
        // endBar is found together with startBar in onViewCreated, so checking one covers both.
        if (startBar != null) {
            startBar.setEnabled(isEnable);
            endBar.setEnabled(isEnable);
        }
    }

    @Override
    public void setVolumeVisible(boolean visible) {
    }

    @Override
    public void setVolumeValue(float value) {
    }

    /** The playhead, from the start of the kept part. */
    @Override
    public void setVolumeStart(long startTime) {
    }

    @Override
    public void setVolumeEnd(long timeUs) {
        // Negative values are clamped, so the text never shows a time below zero.
        if (durationText != null) {
            durationText.setText(TimeFormatUtils.formatMillisWithDecimal(Math.max(timeUs, 0L)));
        }
    }

    @Override
    public void setVolumeDuration(long duration) {
    }

    @Override
    public void setVolumeRange(int start, int end) {
    }

    @Override
    public void setVolumeMax(float value) {
    }

    @Override
    public void setVolumeMin(float value) {
    }

    /** True when apply adds the clip at once (else the picker keeps the trim for later). */
    @Override
    public boolean isVolumeVisible() {
        return forceImport;
    }

    /** True when the screen was opened from the file picker. */
    @Override
    public boolean isVolumeEnabled() {
        return fromSelection;
    }

    /** True when the screen was opened on a shared file. */
    @Override
    public boolean isVolumeMuted() {
        return fromShare;
    }

    @Override
    public void showError(int errorCode, String message) {
        // Shows the message as a short toast.
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateClipPosition(int clipIndex, long timeUs) {
    }
}
