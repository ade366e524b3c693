/*
 * A ViewPager whose swiping can be switched off; while off it neither intercepts nor handles
 * touches, so they stay with the views on its pages.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose pages the user can swipe only while scrolling is enabled.
 */
public class NoScrollViewPager extends ViewPager {
    /**
     * On by default, so the pager swipes like a plain ViewPager until told otherwise.
     */
    private boolean enableScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enable) {
        enableScroll = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit keeps ViewPager from seeing the event at all while disabled, so no
        // drag can start behind the flag.
        return enableScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableScroll && super.onTouchEvent(ev);
    }
}
