package com.jalralin.mvp.view;

import android.text.Layout;

import com.jalralin.mvp.presenter.TextAlignPresenter;

import unnamed.FragmentView;

/**
 * Shows the text alignment chosen through TextAlignPresenter.
 */
public interface TextAlignView extends FragmentView<TextAlignPresenter> {
    void setTextAlignment(Layout.Alignment alignment);
}
