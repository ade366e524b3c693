package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas the editor draws on: it follows the size of the preview view and gives the largest
 * rectangle of a ratio (width / height) that fits in it, centred.
 */
public class ClipManager {
    private static ClipManager instance;

    private final List<SizeChangeListener> listeners = new ArrayList<>();
    private final View.OnLayoutChangeListener layoutListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                int w = right - left;
                int h = bottom - top;
                if (w != oldRight - oldLeft || h != oldBottom - oldTop) {
                    setSize(w, h);
                }
            };
    private View previewView;
    private int width;
    private int height;

    public static ClipManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClipManager();
        }
        return instance;
    }

    /** Follows the size of {@code view} and tells {@code listener} of each change. */
    public void addSizeChangeListener(View view, SizeChangeListener listener) {
        if (previewView != view) {
            if (previewView != null) {
                previewView.removeOnLayoutChangeListener(layoutListener);
            }
            previewView = view;
            if (view != null) {
                view.addOnLayoutChangeListener(layoutListener);
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    width = view.getWidth();
                    height = view.getHeight();
                }
            }
        }
        addSizeChangeListener(listener);
    }

    public void addSizeChangeListener(SizeChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSizeChangeListener(SizeChangeListener listener) {
        listeners.remove(listener);
    }

    /** The canvas took the size {@code w} x {@code h}. */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        for (SizeChangeListener l : new ArrayList<>(listeners)) {
            l.onSizeChanged(this, w, h);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Items can be placed once the canvas has a size. */
    public boolean canEdit() {
        return width > 0 && height > 0;
    }

    public double getCanvasRatio() {
        return height == 0 ? 1.0 : (double) width / height;
    }

    public float getRatio() {
        return (float) getCanvasRatio();
    }

    /** The largest rectangle of {@code ratio} inside the canvas, centred. */
    public Rect getRectForRatio(float ratio) {
        return RectUtils.fitAspectRatio(new Rect(0, 0, Math.max(width, 0), Math.max(height, 0)), ratio);
    }

    public Rect getRenderRect(float ratio) {
        return getRectForRatio(ratio);
    }

    public Rect getDisplayRect(float ratio) {
        return getRectForRatio(ratio);
    }

    public void addListener(SizeChangeListener listener) {
        addSizeChangeListener(listener);
    }

    public void removeListener(SizeChangeListener listener) {
        removeSizeChangeListener(listener);
    }

    public Rect calculateDisplayRect(float ratio) {
        return getRectForRatio(ratio);
    }

    /** Stops following the preview. */
    public void releaseClips() {
        if (previewView != null) {
            previewView.removeOnLayoutChangeListener(layoutListener);
            previewView = null;
        }
        listeners.clear();
    }
}
