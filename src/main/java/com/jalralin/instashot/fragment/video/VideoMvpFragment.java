package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.utils.ViewUtils;
import com.welrolin.screenrecorder.R;

import unnamed.BasePresenter;

/**
 * A panel of the video editor with a presenter. It reaches into the editor's views: the item
 * layer over the video (mTimelinePanel), the draggable middle part and the editor's tool menu
 * (the panel), which hides while an edit panel is open and shows again when it closes.
 */
public abstract class VideoMvpFragment<V, P extends BasePresenter<V>> extends CommonMvpFragment<V, P> {
    protected ItemView mTimelinePanel;
    protected DragFrameLayout mMiddleLayout;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTimelinePanel = mActivity.findViewById(R.id.item_view);
        mMiddleLayout = mActivity.findViewById(R.id.middle_layout);
        if (isDraggable() && mMiddleLayout != null) {
            mMiddleLayout.setDragCallback(createDragCallback());
        }
        if (interceptTouchEvents()) {
            // Touches on the panel stay in it and do not reach the views below.
            view.setOnTouchListener((v, event) -> true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isDraggable() && mMiddleLayout != null) {
            mMiddleLayout.setDragCallback(null);
        }
    }

    protected boolean isDraggable() {
        return false;
    }

    protected boolean interceptTouchEvents() {
        return false;
    }

    /** True for the panels that edit the video (not the photo editor's). */
    protected boolean isVideoFragment() {
        return false;
    }

    /** True for the panels that edit the clips and hide the editor's tool menu while open. */
    protected boolean isEditPanel() {
        return false;
    }

    protected DragFrameLayout.DragCallback createDragCallback() {
        return null;
    }

    protected boolean isPanelVisibleOnCreate() {
        return !isEditPanel();
    }

    protected boolean isPanelVisibleOnDestroy() {
        return true;
    }

    /** Shows or hides the editor's tool menu. */
    public void setPanelVisible(boolean visible) {
        if (isActivityAlive()) {
            ViewUtils.setViewVisible(mActivity.findViewById(R.id.video_menu_layout), visible);
        }
    }

    protected boolean isActivityAlive() {
        return mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }
}
