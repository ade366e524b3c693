/*
 * Drives a seek bar and two time labels for the shared player. The constructor runs bindViews,
 * initManagers and setupViews in that order, so subclasses extend the panel by overriding these
 * hooks, which run before any subclass field initializers or constructor body. updateTime pushes
 * the player's position into the labels and bar, and user drags on the bar come back through
 * onProgressChanged as a pause plus seek on the playback manager. getTimeInfo returns the last
 * position and label it was given.
 */
package com.jalralin.instashot.xrec;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.presenter.VideoPlayerManager;
import com.jalralin.mvp.view.BaseEditView;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.widget.HorizontalProgressView;

public class BasePlayerPanel implements SeekBar.OnSeekBarChangeListener {
    protected HorizontalProgressView progressView;
    TextView durationText;
    protected Context context;
    protected BaseEditView playerView;
    private TextView currentTimeText;
    /**
     * Holds the last value passed to updateTime, so it reads 0 with an empty label until the first
     * call.
     */
    private long currentPosition;
    private String currentTimeLabel = "";
    protected MediaClipManager clipManager;
    protected VideoPlayerManager playbackManager;

    public BasePlayerPanel(View rootView) {
        context = rootView.getContext();
        playerView = (BaseEditView) context;
        bindViews(rootView);
        initManagers();
        setupViews();
    }

    protected void bindViews(View rootView) {
        durationText = rootView.findViewById(R.id.duration_time);
        currentTimeText = rootView.findViewById(R.id.current_time);
        progressView = rootView.findViewById(R.id.player_seekbar);
    }

    protected void initManagers() {
        clipManager = MediaClipManager.getInstance(context);
        playbackManager = VideoPlayerManager.getInstance();
    }

    protected void setupViews() {
        // One progress tick covers 100,000 units of the total duration, applied as /1000 then
        // /100; for example, a total of 12,345,000 gives max 123. updateTime and onProgressChanged
        // use the same scaling.
        int tickCount = 100;
        progressView.setMax((int) (clipManager.getTotalDuration() / 1000 / tickCount));
        durationText.setText(AppUtils.formatDuration(clipManager.getTotalDuration() / 1000, true));

        progressView.setProgress(0);
        currentTimeText.setText(AppUtils.formatDuration(0L, true));

        progressView.setOnSeekBarChangeListener(this);
    }

    public void updateTime(long currentUs, String currentTime) {
        currentTimeText.setText(currentTime);
        // setProgress here also fires onProgressChanged, but with fromUser false, so it does not
        // trigger a seek back into the player.
        progressView.setProgress((int) (currentUs / 1000 / 100));
        this.currentPosition = currentUs;
        this.currentTimeLabel = currentTime;
    }

    public Pair<Long, String> getTimeInfo() {
        return new Pair<>(currentPosition, currentTimeLabel);
    }

    private void seekInternal(long seekToTimeUs, boolean mayScrollPlay, boolean updateEdit) {
        // A null playback manager or a negative time leaves the player and the editor view
        // untouched.
        if (playbackManager == null || seekToTimeUs < 0) {
            return;
        }

        playerView.setLoading(false);
        playerView.setEditVisible(false);
        playerView.setEditTime(seekToTimeUs);
        playerView.setEditMode(1);

        playbackManager.pause();
        // Passes -1 in the clip slot, whereas ClipListPanel.updatePlayer passes a clip position.
        playbackManager.seekTo(-1, seekToTimeUs, updateEdit);
    }

    void seekTo(long seekToTimeUs) {
        seekInternal(seekToTimeUs, false, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Turns a tick back into a time, so progress 37 gives 3,700,000. Only user drags seek.
            long seekToTimeUs = progress * 100L * 1000L;
            seekTo(seekToTimeUs);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void onDetach() {
    }
}
