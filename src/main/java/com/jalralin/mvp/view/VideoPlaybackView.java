/*
 * Binds VideoTimelinePresenter to a timeline playback panel on top of MvpBaseView; every member
 * returns void, so it only pushes position, index, error, icon, play state and control visibility,
 * and asks the panel to open the item or text editor.
 */
package com.jalralin.mvp.view;

import androidx.annotation.DrawableRes;

import com.jalralin.mvp.presenter.VideoTimelinePresenter;

public interface VideoPlaybackView extends MvpBaseView<VideoTimelinePresenter> {
    void showPlaybackPosition(long duration, int formatType);
    void showPlaybackIndex(int index);
    void showPlaybackError(int errorId);
    void setPlaybackIcon(@DrawableRes int res);
    void setPlaybackPlaying(boolean playing);
    void setPlaybackControls(boolean playing, boolean pause);
    void hidePlaybackControls();
    void showPlaybackControls();
    void hidePlaybackProgress();
    void showPlaybackProgress();
    void startPlayback();
    void resetPlayback();
    void seekPlayback(int index);

    // ---- what VideoTimelinePresenter asks of the timeline panel

    void showItemEditor();
    void showTextEditor();
}
