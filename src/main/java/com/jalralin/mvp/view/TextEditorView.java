/*
 * Joins WidgetView with a FragmentView bound to VideoTextFontPresenter and adds one call that
 * shows an int index.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.widget.WidgetView;
import com.jalralin.mvp.presenter.VideoTextFontPresenter;

import unnamed.FragmentView;

public interface TextEditorView extends WidgetView, FragmentView<VideoTextFontPresenter> {
    void showTextIndex(int lastSelectedIndex);
}
