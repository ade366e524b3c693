package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * One short animation of an item's scale from startScale to endScale about (pivotX, pivotY),
 * stepped once a frame on the view; getProgress runs from 0 to 1 over getDuration() ms.
 */
public abstract class TouchAnimation implements Runnable {
    protected final View view;
    protected final float startScale;
    protected final float endScale;
    protected final float pivotX;
    protected final float pivotY;
    private final long startTime;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    protected TouchAnimation(View view, double startScale, double endScale, float pivotX, float pivotY) {
        this.view = view;
        this.startScale = (float) startScale;
        this.endScale = (float) endScale;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        // The clock starts when the animation is built, not when it first runs.
        this.startTime = SystemClock.uptimeMillis();
    }

    protected float getProgress() {
        // Clamped at 1, so frames that come late end at the final scale. E.g. 100 ms into 200
        // gives t 0.5, which the accelerate-decelerate curve also maps to 0.5.
        float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) getDuration());
        return interpolator.getInterpolation(t);
    }

    protected int getDuration() {
        return 200;
    }
}
