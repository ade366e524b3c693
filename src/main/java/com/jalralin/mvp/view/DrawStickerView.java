package com.jalralin.mvp.view;

import unnamed.FragmentView;
import unnamed.TextStylePresenter;
import unnamed.TextStyleState;

/**
 * The text colour panel (ItemStyleFragment) for TextStylePresenter: shows a text item's style.
 */
public interface DrawStickerView extends FragmentView<TextStylePresenter> {
    void showStickerItem(TextStyleState state);
    void refreshStickers();
}
