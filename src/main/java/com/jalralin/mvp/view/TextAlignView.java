package com.jalralin.mvp.view;

import android.text.Layout;

import com.jalralin.mvp.presenter.VideoTextAlignPresenter;

import unnamed.FragmentView;

/**
 * Shows the text alignment chosen through VideoTextAlignPresenter.
 */
public interface TextAlignView extends FragmentView<VideoTextAlignPresenter> {
    void setTextAlignment(Layout.Alignment alignment);
}
