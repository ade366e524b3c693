/*
 * Adds one int index setter for VideoSpeedPresenter to the single-clip edit contract.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoSpeedPresenter;

public interface FilterListView extends ISingleClipEditView<VideoSpeedPresenter> {
    void showFilterIndex(int position);
}
