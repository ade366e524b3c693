/*
 * Binds VideoSwapPresenter to a clip picker on top of MvpBaseView: it shows MediaClipInfo lists,
 * errors and empty or preview states, reads the count back, and opens another Activity by Class
 * with a Bundle of arguments.
 */
package com.jalralin.mvp.view;

import android.os.Bundle;

import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.presenter.VideoSwapPresenter;

import java.util.List;

public interface VideoPickerView extends MvpBaseView<VideoSwapPresenter> {
    void setPickerIndex(int index);
    void setPickerLoading(boolean loading);
    void openActivity(Class<?> cls, Bundle args);
    void showVideoClips(List<MediaClipInfo> infoList, int pip);
    void showPickerError(int errorId);
    int getPickerCount();
    void showEmptyView();
    void hideEmptyView();
    void showPickerPreview();
    void hidePickerPreview();
}
