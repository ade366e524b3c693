package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame around the editor's preview: it follows the playback progress (0..100) and the
 * state of the screen that fills it.
 */
public class VideoEditLayoutView extends FrameLayout {
    private int progress;
    private int state;
    private int fillMode;
    private int transitionIndex;

    public VideoEditLayoutView(Context context) {
        super(context);
    }

    public VideoEditLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Always held to 0..100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** The progress of {@code position} within {@code duration}. */
    public void updateProgress(int position, int duration) {
        // 100L makes the product long, so a large position does not overflow. 3000 of 12000 gives
        // 25. A duration of 0 or less gives 0, and a position past the duration gives 100.
        setProgress(duration <= 0 ? 0 : (int) (position * 100L / duration));
    }

    public int getProgress() {
        return progress;
    }

    public void updateState(int state) {
        this.state = state;
        invalidate();
    }

    public int getState() {
        return state;
    }

    /** Lays the preview out again for a fill mode and a transition. */
    public void updateLayout(int fillMode, int transitionIndex) {
        this.fillMode = fillMode;
        this.transitionIndex = transitionIndex;
        // A layout pass, not just a redraw, because the preview's size may change.
        requestLayout();
    }
}
