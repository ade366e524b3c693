/*
 * Lets VideoPressPresenter name collage styles by index and path, switch the panel's visibility
 * and enabled state, and set an int start–end range.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoPressPresenter;

import unnamed.FragmentView;

public interface CollageStyleView extends FragmentView<VideoPressPresenter> {
    void showCollageStyleName(int index, String path);
    void setCollageStyleVisible(boolean visible);
    void setCollageStyleEnabled(boolean enable);
    void setCollageStyleRange(int start, int end);
}
