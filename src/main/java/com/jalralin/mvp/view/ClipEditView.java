/*
 * Binds EditAudioPresenter to an audio clip view that takes a float speed, an AudioClip to show,
 * and a refresh call.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.mvp.presenter.EditAudioPresenter;

import unnamed.FragmentView;

public interface ClipEditView extends FragmentView<EditAudioPresenter> {
    void setClipSpeed(float value);
    void showClipInfo(AudioClip clip);
    void refreshClip();
}
