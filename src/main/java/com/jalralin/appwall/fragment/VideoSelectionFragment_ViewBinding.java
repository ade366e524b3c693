/*
 * Sets the fragment's annotated view fields from views found under a given root view, and clears
 * them again on unbind, in the way Butter Knife binding classes do. The constructor looks up each
 * id with findRequiredViewAsType, which fails when a view is missing or has the wrong type, so
 * every field is set once binding finishes. unbind may run only once, because a second call
 * throws.
 */
package com.jalralin.appwall.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.baseutils.widget.FloatingActionButton;
import com.jalralin.instashot.widget.MyRecyclerView;
import com.jalralin.instashot.widget.NoScrollViewPager;
import com.google.android.material.tabs.TabLayout;
import com.welrolin.screenrecorder.R;

import butterknife.internal.Utils;

/**
 * @see VideoSelectionFragment
 */
public class VideoSelectionFragment_ViewBinding implements Unbinder {
    /**
     * Kept until unbind. A null value marks the binding as already cleared.
     */
    private VideoSelectionFragment target;

    /**
     * Must run on the main thread. Each field is looked up by its layout id under source.
     */
    @UiThread
    public VideoSelectionFragment_ViewBinding(VideoSelectionFragment target, View source) {
        this.target = target;

        target.mWallTabLayout = Utils.findRequiredViewAsType(source, R.id.wallTabLayout, "field 'mWallTabLayout'", TabLayout.class);
        target.mArrowImageView = Utils.findRequiredViewAsType(source, R.id.arrowImageView, "field 'mArrowImageView'", ImageView.class);
        target.mWallViewPager = Utils.findRequiredViewAsType(source, R.id.wallViewPager, "field 'mWallViewPager'", NoScrollViewPager.class);
        target.mDirectoryListView = Utils.findRequiredViewAsType(source, R.id.directoryListView, "field 'mDirectoryListView'", MyRecyclerView.class);
        target.mDirectoryLayout = Utils.findRequiredViewAsType(source, R.id.directoryLayout, "field 'mDirectoryLayout'", DirectoryListLayout.class);
        target.mDirectoryTextView = Utils.findRequiredViewAsType(source, R.id.directoryTextView, "field 'mDirectoryTextView'", AppCompatTextView.class);
        target.mMoreWallImageView = Utils.findRequiredViewAsType(source, R.id.moreWallImageView, "field 'mMoreWallImageView'", AppCompatImageView.class);
        target.mWallBackImageView = Utils.findRequiredViewAsType(source, R.id.wallBackImageView, "field 'mWallBackImageView'", AppCompatImageView.class);
        target.mPressPreviewTextView = Utils.findRequiredViewAsType(source, R.id.longPressPreviewTextView, "field 'mPressPreviewTextView'", TextView.class);
        target.mSelectDirectoryLayout = Utils.findRequiredViewAsType(source, R.id.selectDirectoryLayout, "field 'mSelectDirectoryLayout'", RelativeLayout.class);
        target.mApplySelectVideoButton = Utils.findRequiredViewAsType(source, R.id.applySelectVideo, "field 'mApplySelectVideoButton'", FloatingActionButton.class);
    }

    /**
     * Sets every bound field back to null so the fragment no longer holds views once its layout is
     * gone.
     */
    @Override
    @CallSuper
    public void unbind() {
        VideoSelectionFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so any later unbind call fails at the null check.
        this.target = null;

        target.mWallTabLayout = null;
        target.mArrowImageView = null;
        target.mWallViewPager = null;
        target.mDirectoryListView = null;
        target.mDirectoryLayout = null;
        target.mDirectoryTextView = null;
        target.mMoreWallImageView = null;
        target.mWallBackImageView = null;
        target.mPressPreviewTextView = null;
        target.mSelectDirectoryLayout = null;
        target.mApplySelectVideoButton = null;
    }
}
