package com.jalralin.mvp.view;

import unnamed.FragmentView;
import unnamed.StickerPresenter;
import unnamed.TextStyleState;

/**
 * The view side of sticker display for StickerPresenter.
 */
public interface DrawStickerView extends FragmentView<StickerPresenter> {
    void showStickerItem(TextStyleState state);
    void refreshStickers();
}
