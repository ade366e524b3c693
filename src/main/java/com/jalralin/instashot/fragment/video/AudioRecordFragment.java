/*
 * Turns MediaPlaybackView's callbacks into a recording panel. showMediaDuration marks where a take
 * starts, setMediaPosition shows the time since then, and showMediaControls / hideMediaControls
 * swap the record button for the done row and back. refreshMedia puts the panel back to idle.
 * Every button only forwards to the presenter, and onRecordClicked picks start or stop from the
 * presenter's state. Back never leaves the panel directly.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.mvp.presenter.AudioRecordPresenter;
import com.jalralin.mvp.view.MediaPlaybackView;
import com.jalralin.utils.TimeFormatUtils;
import com.welrolin.screenrecorder.R;

/**
 * Records a voice over the video from the playhead (AudioRecordPresenter): record, stop, then keep
 * it, record it again or drop it.
 */
public class AudioRecordFragment extends VideoBaseFragment<MediaPlaybackView, AudioRecordPresenter>
        implements MediaPlaybackView {

    private TextView timeText;
    private View progress;
    private Button recordButton;
    private View doneLayout;
    /**
     * Timeline position where the current take began, in the same unit as setMediaPosition;
     * subtracted so the clock counts the take, not the video.
     */
    private long startPositionUs;

    @Override
    protected AudioRecordPresenter createPresenter(@NonNull MediaPlaybackView view) {
        return new AudioRecordPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_record_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views and listeners are set up before super.onViewCreated, so they are in place by the
        // time the base class goes on.
        timeText = view.findViewById(R.id.record_time_text);
        progress = view.findViewById(R.id.record_progress);
        recordButton = view.findViewById(R.id.btn_record);
        doneLayout = view.findViewById(R.id.record_done_layout);
        recordButton.setOnClickListener(v -> onRecordClicked());
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> mPresenter.applyRecord());
        view.findViewById(R.id.btn_rerecord).setOnClickListener(v -> mPresenter.rerecord());
        view.findViewById(R.id.btn_record_cancel).setOnClickListener(v -> mPresenter.cancelRecord());
        super.onViewCreated(view, savedInstanceState);
    }

    /** Starts a take when the recorder is ready, stops the take under way. */
    private void onRecordClicked() {
        // Stopping comes first; when the recorder is neither busy nor ready, a tap does nothing.
        if (mPresenter.isRecordingOrPending()) {
            mPresenter.stopRecording();
        } else if (mPresenter.isRecorderReady()) {
            mPresenter.startRecording();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        // Returning true always consumes back; the presenter decides between stopping a take and
        // cancelling.
        mPresenter.stopOrCancelRecord();
        return true;
    }

    /** Busy while the take is being measured and converted. */
    @Override
    public void setMediaEnabled(boolean isPlayable) {
        // true shows the progress view, false removes it from the layout (GONE, so it takes no
        // space).
        progress.setVisibility(isPlayable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMediaPlaying(boolean isPlaying) {
        // The flag is ignored; the presenter works out the button's state itself.
        mPresenter.updatePlayButton();
    }

    @Override
    public void setMediaPosition(long position) {
        // Example: a take started at 2,000,000 and a position of 5,500,000 show 3,500,000 µs; a
        // position before the start is clamped to 0.
        timeText.setText(TimeFormatUtils.formatMicros(Math.max(0, position - startPositionUs)));
    }

    /** Recording started at this timeline position. */
    @Override
    public void showMediaDuration(long duration) {
        // Stored before setMediaPosition, so the first time shown is duration - startPositionUs =
        // 0.
        startPositionUs = duration;
        recordButton.setText(R.string.record_stop);
        setMediaPosition(duration);
    }

    @Override
    public void hideMediaControls() {
        doneLayout.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
    }

    /** A take is done: keep it, record again or drop it. */
    @Override
    public void showMediaControls() {
        recordButton.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshMedia() {
        // Back to the idle label and a zero clock; startPositionUs keeps its value until the next
        // take sets it again.
        recordButton.setText(R.string.record);
        timeText.setText(TimeFormatUtils.formatMicros(0));
    }

    /** No recorder could be made. */
    @Override
    public void resetMedia() {
        // With the button disabled, onRecordClicked can no longer be reached.
        recordButton.setEnabled(false);
    }

    /** The presenter takes the player's position. */
    @Override
    public long[] getMediaTimes() {
        return null;
    }

    @Override
    public boolean isMediaReady() {
        // Ready exactly while the done row shows, i.e. after showMediaControls and before
        // hideMediaControls.
        return doneLayout.getVisibility() == View.VISIBLE;
    }
}
