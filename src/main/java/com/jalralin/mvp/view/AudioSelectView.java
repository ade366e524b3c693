/*
 * Lets VideoSelectGuidePresenter drive an audio list screen: it pushes play state, name and
 * position and asks for a list refresh, and nothing is read back.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoSelectGuidePresenter;

import unnamed.FragmentView;

public interface AudioSelectView extends FragmentView<VideoSelectGuidePresenter> {
    void setAudioPlaying(boolean playing);
    void showAudioName(String name);
    void showAudioPosition(int percent, long duration);
    void refreshAudioList();
}
