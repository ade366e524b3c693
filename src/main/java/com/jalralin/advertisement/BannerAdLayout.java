/*
 * A LinearLayout that keeps an attached ad view in step with its own layout. When its own bottom
 * edge moves, it places adView's top margin half a 16dp square above that edge. It also copies its
 * own visibility onto adView and gives wrap-content heights a fixed dimension. The hierarchy
 * callbacks are empty.
 */
package com.jalralin.advertisement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;

import unnamed.ImageSize;

public class BannerAdLayout extends LinearLayout implements View.OnLayoutChangeListener, ViewGroup.OnHierarchyChangeListener {
    private final String TAG = "BannerAdLayout";
    /**
     * A 16dp-by-16dp size in pixels, e.g. 32 by 32 at a density of 2; only its height is read.
     */
    private ImageSize adSize;
    private View adView;

    public BannerAdLayout(Context context) {
        super(context);

        setupListeners(context);
    }

    public BannerAdLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setupListeners(context);
    }

    public BannerAdLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupListeners(context);
    }

    @Override
    public void onChildViewAdded(View parent, View child) { }

    @Override
    public void onChildViewRemoved(View parent, View child) { }

    /**
     * 添加监听器
     */
    private void setupListeners(Context context) {
        setOnHierarchyChangeListener(this);
        addOnLayoutChangeListener(this);

        float offsetDp = 16.0f;
        adSize = new ImageSize(DimensionUtils.dp2px(context, offsetDp), DimensionUtils.dp2px(context, offsetDp));
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        // Acts only when adView exists and the new bottom b differs from the old bottom ob, and
        // sets a margin only for FrameLayout params. Example: b = 500 and a height of 32 give
        // topMargin = 500 - 16 = 484, since the division binds before the subtraction.
        if (adView != null && b != ob) {
            ViewGroup.LayoutParams params = adView.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).topMargin = b - adSize.getHeight() / 2;
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Only visibility changes of this layout itself are copied, and only while it has
        // children.
        if (adView != null && changedView == this && getChildCount() > 0) {
            adView.setVisibility(visibility);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // A wrap-content height is replaced by the ad_layout_height dimension inside the passed
        // params object itself, so params must not be null.
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = getContext().getResources().getDimensionPixelOffset(R.dimen.ad_layout_height);
        }
        super.setLayoutParams(params);
    }
}
