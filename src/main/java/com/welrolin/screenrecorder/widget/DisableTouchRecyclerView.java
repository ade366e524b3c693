/*
 * A RecyclerView whose own touch handler never consumes an event, so touches that reach it go back
 * up to its parent and do not drive its drag scrolling.
 */
package com.welrolin.screenrecorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 不含触摸事件的 RecyclerView
 */
public class DisableTouchRecyclerView extends RecyclerView {
    public DisableTouchRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public DisableTouchRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisableTouchRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false even for ACTION_DOWN means the rest of that gesture is not delivered to this
     * handler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}
