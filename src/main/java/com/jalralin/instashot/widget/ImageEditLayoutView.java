package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The frame around the photo editor's canvas: the panels give it the canvas size and the top it
 * is placed at.
 */
public class ImageEditLayoutView extends FrameLayout {

    public ImageEditLayoutView(Context context) {
        super(context);
    }

    public ImageEditLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateLayoutSize(int layoutWidth, int layoutHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before the view has layout params, margin params are made, so a later updateLayoutOffset
        // can set topMargin.
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(layoutWidth, layoutHeight);
        }
        params.width = layoutWidth;
        params.height = layoutHeight;
        setLayoutParams(params);
    }

    /** Places the frame's top at targetTop within its parent. */
    public void updateLayoutOffset(int targetTop) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = targetTop;
            setLayoutParams(params);
        } else {
            // Without margins, the view is moved by translation. For example, targetTop 200 with
            // getTop 150 gives 50. Translation leaves getTop unchanged, so repeated calls give the
            // same result.
            setTranslationY(targetTop - getTop());
        }
    }
}
