/*
 * Gives SoundEffectWallPresenter one call that shows a list of StoreElement entries.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.SoundEffectWallPresenter;

import java.util.List;

import unnamed.FragmentView;

public interface StoreDataView extends FragmentView<SoundEffectWallPresenter> {
    void showStoreData(List<StoreElement> elements);
}
