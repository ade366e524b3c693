/*
 * Adapts a ValueAnimator running from 0 to 1 to the AnimationDriver contract. It registers itself
 * as both lifecycle and update listener, so animator callbacks become AnimationListener calls.
 * Timing and interpolation come from the animator.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

@TargetApi(14)
public class ValueAnimatorDriver implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, AnimationDriver {
    private AnimationListener listener = new AnimationListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(float percent) {
        }

        @Override
        public void onEnd() {
        }
    };
    private ValueAnimator animator;

    public ValueAnimatorDriver(Interpolator interpolator) {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(this);
        animator.addUpdateListener(this);
        // The animator applies the interpolator, so the fraction sent in onAnimationUpdate is
        // already shaped.
        animator.setInterpolator(interpolator);
    }

    @Override
    public void start(long duration) {
        if (duration >= 0) {
            animator.setDuration(duration);
        } else {
            // Negative durations use 150 ms, as in ScheduledAnimationDriver.
            animator.setDuration(150);
        }
        animator.start();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void setListener(AnimationListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }


    @Override
    public void onAnimationStart(Animator animation) {
        listener.onStart();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onEnd();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancellation also reports onEnd, so listeners get the same end signal whether the run
        // finishes or is cancelled.
        listener.onEnd();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        listener.onUpdate(animation.getAnimatedFraction());
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
