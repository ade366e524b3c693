/*
 * Gives VideoToAudioSelectionPresenter one call that shows picker results as a list of Directory
 * entries, each parameterised with MediaItem.
 */
package com.jalralin.mvp.view;

import java.util.List;

import com.jalralin.mvp.presenter.VideoToAudioSelectionPresenter;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;

import unnamed.FragmentView;

public interface PickerListView extends FragmentView<VideoToAudioSelectionPresenter> {
    void showPickerItems(List<Directory<MediaItem>> directories);
}
