/*
 * Binds SoundEffectDetailsPresenter to a font list that receives FontElement items, progress and
 * error ints, and index, range and selection updates; getFontCount is the one read-back.
 */
package com.jalralin.mvp.view;

import java.util.List;

import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.mvp.presenter.SoundEffectDetailsPresenter;

import unnamed.FragmentView;

public interface FontListView extends FragmentView<SoundEffectDetailsPresenter> {
    void showFontItems(List<FontElement> items);
    void showFontError(int error);
    void showFontProgress(int progress);
    void showFontIndex(int index);
    void updateFontRange(int start, int end);
    int getFontCount();
    void setFontSelected(int position);
}
