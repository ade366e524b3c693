/*
 * Shows the playback position and the play state, plus a row of item actions while an item is
 * selected. Everything is driven by VideoTimelinePresenter through the VideoPlaybackView
 * callbacks. Play toggles playback, and edit, duplicate, copy and delete act on the selected item.
 * Apply calls showFragment for this class only when processApply succeeds; cancel always calls it,
 * after processCancel. Several callbacks do nothing here, so the only changes are visibility and
 * the play button's selected state.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.mvp.presenter.VideoTimelinePresenter;
import com.jalralin.mvp.view.VideoPlaybackView;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ToastUtils;
import com.jalralin.utils.ViewUtils;
import com.welrolin.screenrecorder.R;

/**
 * The timeline of the texts and stickers over the video: the selected item can be edited,
 * duplicated at the playhead, copied or deleted.
 */
public class VideoTimelineFragment extends VideoBaseFragment<VideoPlaybackView, VideoTimelinePresenter>
        implements VideoPlaybackView {
    private TextView positionText;
    private TextView playButton;
    private View itemControls;

    @Override
    protected VideoTimelinePresenter createPresenter(@NonNull VideoPlaybackView view) {
        return new VideoTimelinePresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_timeline_layout;
    }

    @Override
    protected boolean isDraggable() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        positionText = view.findViewById(R.id.text_position);
        playButton = view.findViewById(R.id.btn_play);
        itemControls = view.findViewById(R.id.item_controls);
        // The views are found before super.onViewCreated so they are assigned whatever that call
        // starts.
        super.onViewCreated(view, savedInstanceState);
        playButton.setOnClickListener(v -> presenter.togglePlayPause());
        view.findViewById(R.id.btn_edit).setOnClickListener(v -> presenter.onEditItem());
        view.findViewById(R.id.btn_duplicate).setOnClickListener(v -> presenter.onDuplicateItem());
        view.findViewById(R.id.btn_copy).setOnClickListener(v -> presenter.onCloneItem());
        view.findViewById(R.id.btn_delete).setOnClickListener(v -> presenter.onDeleteItem());
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            if (presenter.processApply()) {
                showFragment(VideoTimelineFragment.class);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            presenter.processCancel();
            showFragment(VideoTimelineFragment.class);
        });
    }

    @Override
    public void showPlaybackPosition(long timeUs, int formatType) {
        if (positionText != null) {
            // formatType is not read; every call formats the value the same way.
            positionText.setText(TimeFormatUtils.formatMillisWithDecimal(timeUs));
        }
    }

    @Override
    public void showPlaybackIndex(int index) {
    }

    @Override
    public void showPlaybackError(int errorId) {
        // errorId is a string resource, shown as a short toast.
        ToastUtils.showToastRes(mContext, errorId, Toast.LENGTH_SHORT);
    }

    @Override
    public void setPlaybackIcon(int res) {
    }

    @Override
    public void setPlaybackPlaying(boolean playing) {
        if (playButton != null) {
            // The selected state marks playing; setPlaybackIcon does not touch the button.
            playButton.setSelected(playing);
        }
    }

    /** The item actions show while an item is selected; edit needs it under the playhead. */
    @Override
    public void setPlaybackControls(boolean selected, boolean active) {
        // Only the selected flag decides visibility; active is not read here.
        ViewUtils.setViewVisible(itemControls, selected);
    }

    @Override
    public void hidePlaybackControls() {
        ViewUtils.setViewVisible(itemControls, false);
    }

    @Override
    public void showPlaybackControls() {
        ViewUtils.setViewVisible(itemControls, true);
    }

    @Override
    public void hidePlaybackProgress() {
        ViewUtils.setViewVisible(positionText, false);
    }

    @Override
    public void showPlaybackProgress() {
        ViewUtils.setViewVisible(positionText, true);
    }

    @Override
    public void startPlayback() {
        // Only the button changes; no call goes back to the presenter.
        setPlaybackPlaying(true);
    }

    @Override
    public void resetPlayback() {
        // Hides the item actions; the position text is left as it is.
        hidePlaybackControls();
    }

    @Override
    public void seekPlayback(int index) {
    }

    @Override
    public void showItemEditor() {
        // The text editor below does the same, so either editor shows the item row.
        showPlaybackControls();
    }

    @Override
    public void showTextEditor() {
        showPlaybackControls();
    }
}
