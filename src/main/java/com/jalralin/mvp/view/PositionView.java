/*
 * Binds VideoCropPresenter to a crop panel on top of the single-clip contract; it pushes icon,
 * index, bounds and offset, and reads the current crop back as a CropProperty through
 * getPositionInfo.
 */
package com.jalralin.mvp.view;

import android.graphics.RectF;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.jalralin.instashot.data.CropProperty;
import com.jalralin.mvp.presenter.VideoCropPresenter;

public interface PositionView extends ISingleClipEditView<VideoCropPresenter> {
    void setPositionIcon(@DrawableRes int res);
    void setPositionIndex(int index);
    void setPositionBounds(@Nullable RectF ratioBounds, int leftTopDesc, int rightBottomDesc, int positionResId);
    void setPositionOffset(int offset);
    CropProperty getPositionInfo();

    // ---- what VideoCropPresenter asks of the crop panel

    void setPlayIcon(int drawableRes);
}
