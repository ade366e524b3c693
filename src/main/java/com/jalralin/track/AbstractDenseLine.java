/*
 * Base for dense lines that a TrackView takes through addLine. Subclasses get a base size equal to
 * half the screen width from ClipTimelineUtils, a scale field that starts at zero, and a
 * dp-to-pixel helper. One change listener is held through a weak reference, and subclasses call
 * notifyListener to pass themselves to it.
 */
package com.jalralin.track;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import unnamed.ClipTimelineUtils;

/**
 * <pre>
 *     desc   : 基本的密集线基类
 * </pre>
 */
public abstract class AbstractDenseLine {
    protected float scale = 0.0f;
    protected final float baseSize;
    /**
     * Weak reference, so a listener held only here can be collected; after that getListener
     * returns null and notifyListener does nothing.
     */
    private WeakReference<DenseLineListener> listenerRef = null;

    public AbstractDenseLine(Context context) {
        baseSize = ClipTimelineUtils.getHalfScreenWidth();
    }

    /**
     * Converts with the display density, for example 16dp at density 2.0 gives 32px.
     */
    protected static float dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public DenseLineListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    public void setListener(DenseLineListener listener) {
        listenerRef = listener != null ? new WeakReference<>(listener) : null;
    }

    public void notifyListener() {
        final DenseLineListener  listener = getListener();
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    public interface DenseLineListener {
        /**
         * @param line 密集线控件实例
         */
        void onChanged(@NonNull AbstractDenseLine line);
    }
}
