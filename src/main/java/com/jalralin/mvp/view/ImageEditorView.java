/*
 * Binds VideoPreviewPresenter to an image panel: setters push name, title, error index, range,
 * lock state and a drawable resource, while isImageReady, isImageLoading and getImageBounds let
 * the presenter read the panel's state and its bounds as a Rect.
 */
package com.jalralin.mvp.view;

import android.graphics.Rect;

import androidx.annotation.DrawableRes;

import com.jalralin.mvp.presenter.VideoPreviewPresenter;

import unnamed.FragmentView;

public interface ImageEditorView extends FragmentView<VideoPreviewPresenter> {
    void showImageName(String name);
    void showImageTitle(String value);
    void showImageError(int index);
    void setImageVisible(boolean visible);
    void setImageEnabled(boolean enabled);
    void setImageIndex(int index);
    void setImageRange(int start, int end);
    void setImageSelected(boolean selected);
    void setImageRes(@DrawableRes int res);
    void setImageLocked(boolean locked);
    void refreshImage();
    boolean isImageReady();
    boolean isImageLoading();
    Rect getImageBounds();
}
