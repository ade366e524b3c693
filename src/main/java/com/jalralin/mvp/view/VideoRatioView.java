/*
 * Operations VideoRatioPresenter calls on its single-clip edit view: show or hide the background
 * panel, set its opacity, swap the drawables of the background and colour controls, enable the
 * colour control, and close a panel by its fragment class.
 */
package com.jalralin.mvp.view;

import androidx.annotation.DrawableRes;

import com.jalralin.mvp.presenter.VideoRatioPresenter;

/**
 * The view side of background settings for VideoRatioPresenter.
 */
public interface VideoRatioView extends ISingleClipEditView<VideoRatioPresenter> {
    void setBackgroundVisible(boolean visible);
    void setOpacity(float opacity);
    /**
     * Both methods take a drawable resource id.
     */
    void setBackgroundRes(@DrawableRes int resId);
    void setColorRes(@DrawableRes int resId);
    void setColorEnabled(boolean enabled);

    // ---- closing the panel once applied

    void removeFragment(Class<?> fragment);
}
