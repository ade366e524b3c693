package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.SoundEffectWallPresenter;

import java.util.List;

import unnamed.FragmentView;

/**
 * The sound effect groups of the store (SoundEffectWallPresenter).
 */
public interface ISoundEffectWallView extends FragmentView<SoundEffectWallPresenter> {
    /**
     * The groups to show, in this order.
     */
    void setEffectList(List<StoreElement> elements);
}
