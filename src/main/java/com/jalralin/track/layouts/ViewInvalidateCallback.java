package com.jalralin.track.layouts;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Lets the slider's thumb drawables redraw the track view that hosts them; the view is held
 * weakly so a drawable outliving it does not keep it alive.
 */
class ViewInvalidateCallback implements Drawable.Callback {

    private final WeakReference<View> viewRef;

    ViewInvalidateCallback(View view) {
        // Held weakly: once the view is collected, every callback does nothing.
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        View view = viewRef.get();
        if (view != null) {
            view.invalidate();
        }
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        View view = viewRef.get();
        if (view != null) {
            // when is an uptime in milliseconds, but postDelayed takes a delay, so the current
            // uptime is subtracted.
            view.postDelayed(what, when - android.os.SystemClock.uptimeMillis());
        }
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        View view = viewRef.get();
        if (view != null) {
            view.removeCallbacks(what);
        }
    }
}
