/*
 * Binds VideoPositionPresenter to a text style panel on top of the single-clip contract; every
 * member returns void, pushing index, name, colour, alpha, size, bold and italic, and
 * removeFragment closes a panel by its Class.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoPositionPresenter;

public interface TextStyleView extends ISingleClipEditView<VideoPositionPresenter> {
    void setTextStyleVisible(boolean visible);
    void setTextStyleEnabled(boolean enable);
    void setTextStyleIndex(int index);
    void showTextStyleName(String value);
    void setTextStyleColor(int color);
    void setTextStyleAlpha(int alpha);
    void setTextStyleSize(int size);
    void setTextStyleBold(boolean bold);
    void setTextStyleItalic(boolean italic);

    // ---- closing the panel once applied

    void removeFragment(Class<?> fragment);
}
