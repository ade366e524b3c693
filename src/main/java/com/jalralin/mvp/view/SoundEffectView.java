/*
 * Binds VideoBackgroundPresenter to a panel on top of the single-clip contract: it receives
 * BackgroundElement items, a BlurFilterApplier to show, an index, and visibility, enabled, looping
 * and muted flags; every member returns void.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.BackgroundElement;
import com.jalralin.mvp.presenter.VideoBackgroundPresenter;
import com.jalralin.utils.BlurFilterApplier;

import java.util.List;


public interface SoundEffectView extends ISingleClipEditView<VideoBackgroundPresenter> {
    void showSoundItems(List<BackgroundElement> items);
    void showSoundInfo(BlurFilterApplier filterInfo);
    void showSoundIndex(int index);
    void refreshSound();
    void setSoundVisible(boolean visible);
    void setSoundEnabled(boolean enable);
    void setSoundLooping(boolean looping);
    void setSoundMuted(boolean muted);

    // ---- closing the panel once applied

    void removeFragment(Class<?> fragment);
}
