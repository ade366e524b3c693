/*
 * Extends MvpBaseView with audio calls for VideoTrackPresenter; getAudioTimes is the one
 * read-back, and the other calls push state into the panel.
 */
package com.jalralin.mvp.view;

import android.os.Bundle;

import androidx.annotation.DrawableRes;

import com.jalralin.mvp.presenter.VideoTrackPresenter;

/**
 * The track panel (audio clips under the video) for VideoTrackPresenter.
 */
public interface AudioPlaybackView extends MvpBaseView<VideoTrackPresenter> {
    void setAudioIcon(@DrawableRes int res);
    void setAudioFlags(boolean currentChanged, boolean b);
    void setAudioMuted(boolean muted);
    /**
     * All three arguments are booleans in the order importing, changed, muted, so swapped
     * arguments still compile; keep call sites in this order.
     */
    void setAudioStates(boolean importing, boolean changed, boolean muted);
    void startAudio();
    void stopAudio();
    long[] getAudioTimes();
    void restoreAudioState(Bundle savedInstanceState);
}
