package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.SoundEffectItem;
import com.jalralin.mvp.presenter.SoundEffectDetailsPresenter;

import java.util.List;

import unnamed.FragmentView;

/**
 * The sounds of one sound effect group (SoundEffectDetailsPresenter): which one is picked, whether
 * it plays, and the download of each.
 */
public interface ISoundEffectDetailsView extends FragmentView<SoundEffectDetailsPresenter> {
    /**
     * Rows are addressed by their index in this list.
     */
    void setEffectList(List<SoundEffectItem> items);

    void setSelectedItem(int index);

    /** A PlaybackStateCompat state. */
    void setPlaybackState(int state);

    void updateDownloadProgress(int progress, int index);

    void onDownloadSuccess(int index);

    void onDownloadFailed(int index);

    /** The picked row, kept across a restart. */
    int getFontCount();
}
