/*
 * Binds AlbumDetailsPresenter to a store item list of MusicElement entries with progress, per-item
 * error, count, range and selection updates; getItemPosition is the only read-back.
 */
package com.jalralin.mvp.view;

import java.util.List;

import com.jalralin.instashot.store.element.MusicElement;
import com.jalralin.mvp.presenter.AlbumDetailsPresenter;

import unnamed.FragmentView;

public interface StoreItemListView extends FragmentView<AlbumDetailsPresenter> {
    void showStoreItems(List<MusicElement> items);
    void showProgress(int progress);
    void showItemError(int index);
    void showItemCount(int count);
    void updateItemRange(int start, int end);
    void showSelectedItem(int index);
    int getItemPosition();
}
