/*
 * Binds AudioRecordPresenter to a playback view on top of MvpBaseView: setters push enabled,
 * playing, position and duration, while getMediaTimes and isMediaReady are read back.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.AudioRecordPresenter;

public interface MediaPlaybackView extends MvpBaseView<AudioRecordPresenter> {
    void setMediaEnabled(boolean isPlayable);
    void setMediaPlaying(boolean isPlaying);
    void setMediaPosition(long position);
    void showMediaDuration(long duration);
    void hideMediaControls();
    void showMediaControls();
    void refreshMedia();
    void resetMedia();
    long[] getMediaTimes();
    boolean isMediaReady();
}
