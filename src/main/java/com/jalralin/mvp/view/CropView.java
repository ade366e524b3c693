/*
 * Gives VideoTextStylePresenter one call, resetCrop, on its view.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoTextStylePresenter;

import unnamed.FragmentView;

public interface CropView extends FragmentView<VideoTextStylePresenter> {
    void resetCrop();
}
