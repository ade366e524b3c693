package com.jalralin.mvp.view;

import android.os.Bundle;

import androidx.annotation.DrawableRes;

import com.jalralin.mvp.presenter.AudioPlaybackPresenter;

/**
 * The view side of audio playback state for AudioPlaybackPresenter.
 */
public interface AudioPlaybackView extends MvpBaseView<AudioPlaybackPresenter> {
    void setAudioIcon(@DrawableRes int res);
    void setAudioFlags(boolean currentChanged, boolean b);
    void setAudioMuted(boolean muted);
    void setAudioStates(boolean importing, boolean changed, boolean muted);
    void startAudio();
    void stopAudio();
    /**
     * Returns the audio times as an array.
     */
    long[] getAudioTimes();
    void restoreAudioState(Bundle savedInstanceState);
}
