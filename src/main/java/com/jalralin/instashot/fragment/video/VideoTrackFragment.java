/*
 * Holds the audio track tools. Each button hands its action to the presenter, while music and
 * voice open their own screens over the activity with an empty Bundle. The presenter keeps the
 * buttons in step through setAudioStates. canAdd enables music and voice, a selection enables copy
 * and delete, and a playhead inside the clip enables split. startAudio and stopAudio turn editing
 * off through setEditEnabled during playback and back on afterwards.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.mvp.presenter.VideoTrackPresenter;
import com.jalralin.mvp.view.AudioPlaybackView;
import com.welrolin.screenrecorder.R;

import unnamed.FragmentHelper;

/**
 * The audio tracks under the video: music or a sound effect (MusicBrowserFragment) or a voice
 * (AudioRecordFragment) is added at the playhead; the selected sound can be split at the playhead,
 * copied, deleted or opened in its editor (Edit).
 */
public class VideoTrackFragment extends VideoBaseFragment<AudioPlaybackView, VideoTrackPresenter>
        implements AudioPlaybackView {
    private ImageView playButton;
    private View splitButton;
    private View copyButton;
    private View deleteButton;
    private View musicButton;
    private View recordButton;

    @Override
    protected VideoTrackPresenter createPresenter(@NonNull AudioPlaybackView view) {
        return new VideoTrackPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_track_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        playButton = view.findViewById(R.id.btn_play);
        splitButton = view.findViewById(R.id.btn_split);
        copyButton = view.findViewById(R.id.btn_copy);
        deleteButton = view.findViewById(R.id.btn_delete);
        musicButton = view.findViewById(R.id.btn_music);
        recordButton = view.findViewById(R.id.btn_voice);
        super.onViewCreated(view, savedInstanceState);
        playButton.setOnClickListener(v -> presenter.togglePlayPause());
        splitButton.setOnClickListener(v -> presenter.splitAudio());
        copyButton.setOnClickListener(v -> presenter.copyAudio());
        deleteButton.setOnClickListener(v -> {
            // Delete always sets the presenter editable before asking it to delete.
            presenter.setEditable(true);
            presenter.deleteAudio();
        });
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> presenter.processApply());
        musicButton.setOnClickListener(v -> FragmentHelper.addFragment(mActivity, MusicBrowserFragment.class, new Bundle(), true));
        view.findViewById(R.id.btn_edit).setOnClickListener(v -> presenter.onClipClick(null));
        recordButton.setOnClickListener(v -> FragmentHelper.addFragment(mActivity, AudioRecordFragment.class, new Bundle(), true));
    }

    @Override
    public void setAudioIcon(int res) {
        if (playButton != null) {
            playButton.setImageResource(res);
        }
    }

    /** Add needs room at the playhead; copy and delete need a selected sound. */
    @Override
    public void setAudioFlags(boolean canAdd, boolean hasSelection) {
        // recordButton is found together with musicButton, and deleteButton with copyButton, so
        // one check covers each pair.
        if (musicButton != null) {
            musicButton.setEnabled(canAdd);
            recordButton.setEnabled(canAdd);
        }
        if (copyButton != null) {
            copyButton.setEnabled(hasSelection);
            deleteButton.setEnabled(hasSelection);
        }
    }

    /** Split needs the playhead inside the selected sound. */
    @Override
    public void setAudioMuted(boolean insideClip) {
        if (splitButton != null) {
            splitButton.setEnabled(insideClip);
        }
    }

    @Override
    public void setAudioStates(boolean selected, boolean insideClip, boolean canAdd) {
        // setAudioFlags takes canAdd before the selection, the reverse of this method's argument
        // order.
        setAudioFlags(canAdd, selected);
        setAudioMuted(insideClip);
    }

    @Override
    public void startAudio() {
        // Editing is turned off while audio plays and turned back on in stopAudio.
        setEditEnabled(false);
    }

    @Override
    public void stopAudio() {
        setEditEnabled(true);
    }

    /** No clip and offset from the panel: the presenter uses the player's position. */
    @Override
    public long[] getAudioTimes() {
        return null;
    }

    /** Opens the editor of the selected sound. */
    @Override
    public void restoreAudioState(Bundle args) {
        // The editor is added over bottom_layout with a back stack entry named after its class, so
        // Back removes it. args become its arguments. commitAllowingStateLoss lets the commit run
        // even after the activity has saved its state.
        Fragment fragment = Fragment.instantiate(mActivity, AudioEditFragment.class.getName(), args);
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.bottom_layout, fragment, AudioEditFragment.class.getName())
                .addToBackStack(AudioEditFragment.class.getName())
                .commitAllowingStateLoss();
    }
}
