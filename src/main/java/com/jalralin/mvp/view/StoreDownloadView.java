/*
 * Gives AlbumWallPresenter a single call that receives the StoreElement list to display.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.AlbumWallPresenter;

import java.util.List;

import unnamed.FragmentView;

/**
 * Lists the store's music albums for AlbumWallPresenter.
 */
public interface StoreDownloadView extends FragmentView<AlbumWallPresenter> {
    void showDownloadItems(List<StoreElement> elements);
}
