package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.widget.VideoEditLayoutView;
import com.jalralin.utils.ViewUtils;
import com.welrolin.screenrecorder.R;

import unnamed.BasePresenter;

/**
 * A panel of the video editor with a presenter. It reaches into the editor's views: the item
 * layer over the video (mTimelinePanel), the draggable middle part and the editor's tool menu
 * (the panel), which hides while an edit panel is open and shows again when it closes.
 * It answers the editor's view calls (EditView, BaseEditView) that are the same for every panel.
 */
public abstract class VideoMvpFragment<V, P extends BasePresenter<V>> extends CommonMvpFragment<V, P> {
    protected ItemView mTimelinePanel;
    protected DragFrameLayout mMiddleLayout;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views are looked up in the activity, not in the panel's view, and findViewById
        // returns null when the layout has no such id, so every use below checks for null.
        mTimelinePanel = mActivity.findViewById(R.id.item_view);
        mMiddleLayout = mActivity.findViewById(R.id.middle_layout);
        // The callback is set only for draggable panels, and onDestroyView clears it under the
        // same test, so isDraggable must give the same answer for the panel's whole life.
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
        // Clearing the callback stops the shared middle layout from calling into a panel whose
        // view is gone.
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
        // By default only non-edit panels open with the tool menu shown.
        return !isEditPanel();
    }

    protected boolean isPanelVisibleOnDestroy() {
        return true;
    }

    /** Shows or hides the editor's tool menu. */
    public void setPanelVisible(boolean visible) {
        // The lookup is skipped while the activity is null, finishing or destroyed.
        if (isActivityAlive()) {
            ViewUtils.setViewVisible(mActivity.findViewById(R.id.video_menu_layout), visible);
        }
    }

    protected boolean isActivityAlive() {
        return mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    private View findHostView(int id) {
        // Null before the panel is attached or after it is detached, so callers must accept a null
        // view.
        return mActivity == null ? null : mActivity.findViewById(id);
    }

    // ---- the editor's view calls shared by the panels

    /** Items changed: the item layer over the video redraws. */
    public void refreshUi(int flags) {
        if (mTimelinePanel != null) {
            // This asks for a redraw on the next frame and may be called off the main thread; the
            // flags are not read here.
            mTimelinePanel.postInvalidateOnAnimation();
        }
    }

    public void setLoadingIndicator(boolean show) {
        ViewUtils.setViewVisible(findHostView(R.id.video_ctrl_layout), show);
    }

    public void setTouchEnabled(boolean enable) {
        View view = getView();
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    public void setSaveEnabled(boolean enable) {
        // Save shares the touch state of the panel's root view; setEnabled on the root does not
        // reach its children.
        setTouchEnabled(enable);
    }

    /** The mask over the editor's Back and Save, shown while a panel takes the text input. */
    public void setTopBarVisible(boolean visible) {
        ViewUtils.setViewVisible(findHostView(R.id.top_tools_bar_mask), visible);
    }

    public void setBottomBarVisible(boolean visible) {
        ViewUtils.setViewVisible(findHostView(R.id.bottom_layout), visible);
    }

    public boolean isSelectedFull() {
        return false;
    }

    public int getWatermarkMode() {
        return 0;
    }

    public boolean isFragmentShown(Class clazz) {
        return isFragmentAttached(clazz);
    }

    /** Closes the panel of the class (presenters call it with their own panel on apply/cancel). */
    public void showFragment(Class clazz) {
        startFragment(clazz);
    }

    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        setEditSize(videoWidth, videoHeight);
    }

    /** The timeline's clip strip takes touches or not. */
    public void setEditEnabled(boolean enable) {
        View seekBar = findHostView(R.id.timeline_seekBar);
        if (seekBar != null) {
            seekBar.setEnabled(enable);
        }
    }

    public int getSelectedIndex() {
        // -1: no clip selected.
        return -1;
    }

    public void setEditMode(int mode) {
        View editLayout = findHostView(R.id.edit_layout);
        if (editLayout instanceof VideoEditLayoutView) {
            ((VideoEditLayoutView) editLayout).updateState(mode);
        }
    }

    /** The preview and the items over it take the size of the canvas (centred in the layout). */
    public void setEditSize(int width, int height) {
        // The player and the item layer always get the same size so the items stay over the video,
        // e.g. a 1080 x 1920 canvas makes both 1080 x 1920 px.
        for (View view : new View[]{findHostView(R.id.video_player), findHostView(R.id.item_view)}) {
            if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
                params.height = height;
                view.setLayoutParams(params);
            }
        }
    }
}
