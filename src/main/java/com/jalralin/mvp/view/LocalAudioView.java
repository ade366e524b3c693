/*
 * Contract that LocalAudioPresenter drives through FragmentView: the presenter hands the view a
 * full list of items, an error code, one position to show or a range to refresh, and reads back
 * how many items the view holds.
 */
package com.jalralin.mvp.view;

import java.util.List;

import com.jalralin.instashot.data.MediaItem;
import com.jalralin.mvp.presenter.LocalAudioPresenter;

import unnamed.FragmentView;

/**
 * The view side of a media item list for LocalAudioPresenter.
 */
public interface LocalAudioView extends FragmentView<LocalAudioPresenter> {
    void showFilterItems(List<MediaItem> items);
    void showFilterError(int error);
    void showFilterItem(int position);
    /**
     * Updates the items between start and end.
     */
    void updateFilterRange(int start, int end);
    int getFilterCount();
}
