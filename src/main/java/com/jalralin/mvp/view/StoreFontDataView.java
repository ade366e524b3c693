/*
 * Gives VideoHelpPresenter one call that shows a list of StoreElement entries.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.VideoHelpPresenter;

import java.util.List;

import unnamed.FragmentView;

public interface StoreFontDataView extends FragmentView<VideoHelpPresenter> {
    void showFontStoreItems(List<StoreElement> elements);
}
