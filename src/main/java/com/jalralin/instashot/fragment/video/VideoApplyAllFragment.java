/*
 * Reads a kind and a bottom margin from its arguments and lifts the apply layout by that margin.
 * The button closes the panel, then calls onDialogResult(kind, arguments) on every activity-level
 * fragment that implements FragmentCallback, so each open panel decides whether the kind concerns
 * it. The thumbnail slots are the children of one FrameLayout, which the presenter fetches by
 * index.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.fragment.common.FragmentCallback;
import com.jalralin.mvp.presenter.VideoApplyAllPresenter;
import com.jalralin.mvp.view.ImageHolderView;

import unnamed.FragmentHelper;

/**
 * Apply to all, opened by VideoBaseFragment.showApplyAllDialog with its kind
 * ("Key.Apply.All.Type") and the panel's height ("Key.Margin.Bottom"): the first clips'
 * thumbnails (VideoApplyAllPresenter) and a button that hands the kind to the open panels
 * (FragmentCallback); a tap elsewhere closes it.
 */
public class VideoApplyAllFragment extends CommonMvpFragment<ImageHolderView, VideoApplyAllPresenter>
        implements ImageHolderView {
    private FrameLayout imageLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_apply_all_layout;
    }

    @Override
    protected VideoApplyAllPresenter createPresenter(@NonNull ImageHolderView view) {
        return new VideoApplyAllPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        imageLayout = view.findViewById(R.id.imageFrameLayout);
        Bundle args = getArguments();
        // A missing bundle or key gives kind -1, which is still sent on apply.
        int type = args != null ? args.getInt("Key.Apply.All.Type", -1) : -1;
        View applyAllLayout = view.findViewById(R.id.apply_all_layout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) applyAllLayout.getLayoutParams();
        // With no margin passed, the layout sits at the bottom edge.
        params.bottomMargin = args != null ? args.getInt("Key.Margin.Bottom", 0) : 0;
        applyAllLayout.setLayoutParams(params);
        view.findViewById(R.id.btn_apply_all).setOnClickListener(v -> {
            // The panel is closed before the receivers run; a receiver such as
            // ImageDurationFragment ignores codes it does not expect.
            close();
            // Only fragments directly in the activity's manager are asked; their child fragments
            // are not.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FragmentCallback) {
                    ((FragmentCallback) fragment).onDialogResult(type, args);
                }
            }
        });
        // A tap on the root closes the panel without sending anything.
        view.findViewById(R.id.apply_all_root).setOnClickListener(v -> close());
        super.onViewCreated(view, savedInstanceState);
    }

    private void close() {
        FragmentHelper.popFragmentIfShown(activity, VideoApplyAllFragment.class);
    }

    @Override
    public ImageView findImageView(int clipIndex) {
        return getImageView(clipIndex);
    }

    /** The thumbnail slot (0..5), or null. */
    @Override
    public ImageView getImageView(int index) {
        // An index outside the children, or a call before the view exists, returns null instead of
        // throwing.
        if (imageLayout == null || index < 0 || index >= imageLayout.getChildCount()) {
            return null;
        }
        // Each child is cast to ImageView, so the layout must hold only ImageViews.
        return (ImageView) imageLayout.getChildAt(index);
    }

    @Override
    public boolean isFragmentAttached(Class<?> cls) {
        return FragmentHelper.findFragment(activity, cls) != null;
    }

    @Override
    public void startFragment(Class<?> cls) {
        // Adds the fragment with no arguments and without checking for an existing copy.
        FragmentHelper.addFragment(activity, cls, null, true);
    }
}
