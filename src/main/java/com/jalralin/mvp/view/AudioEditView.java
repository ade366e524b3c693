/*
 * Declares the calls ImageDurationPresenter makes on its audio clip panel, on top of the
 * single-clip edit contract; every member returns void, so state flows only from presenter to
 * view.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.ImageDurationPresenter;

public interface AudioEditView extends ISingleClipEditView<ImageDurationPresenter> {
    void setAudioVisible(boolean visible);
    void setAudioMuteState(boolean muted);
    void setAudioLooping(boolean looping);
    void setAudioDuration(long duration);
    void setAudioVolume(int volume);
    void showAudioTitle(String value);
    void setAudioEnabled(boolean enabled);

    // ---- closing the panel once applied

    void removeFragment(Class<?> fragment);
}
