/*
 * Binds VideoTextPresenter to a text item panel on top of MvpBaseView: it shows a BaseItem, sets
 * style and flags, refreshes, and restores from a Bundle.
 */
package com.jalralin.mvp.view;

import android.os.Bundle;
import android.text.Layout;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.mvp.presenter.VideoTextPresenter;

public interface TextItemView extends MvpBaseView<VideoTextPresenter> {
    void showTextItem(BaseItem item);
    /**
     * The alignment is Android's Layout.Alignment enum, passed alongside an int style code.
     */
    void setTextStyle(int style, Layout.Alignment alignment);
    void setTextVisible(boolean currentVisible);
    void setTextBold(boolean currentBold);
    void setTextItalic(boolean currentItalic);
    void setTextEditable(boolean editable);
    void refreshTextItem();
    void restoreTextState(Bundle savedInstanceState);
}
