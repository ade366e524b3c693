package com.jalralin.baseutils.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Circular reveal and hide of a fragment shown full screen. The fragment is found by its tag,
 * the class name, as the screens add it; (centerX, centerY) is the circle's centre in the
 * fragment's view.
 */
public class FragmentAnimationUtils {

    /**
     * Reveals the fragment's view in a circle growing from the centre.
     */
    public static void animateFragment(AppCompatActivity activity, Class<?> fragmentClass, int centerX, int centerY, long duration) {
        View view = findView(activity, fragmentClass);
        // A circular reveal can't start on a view that is not attached, so nothing is animated
        // then.
        if (view == null || !view.isAttachedToWindow()) {
            return;
        }
        // Grows from radius 0 to the distance of the farthest corner, so the whole view is covered
        // at the end.
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0, radius(view, centerX, centerY));
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Hides the fragment's view in a circle shrinking to the centre, then pops the back stack
     * entry that added it (the entry is named by the class name too). Without a view it is popped
     * at once.
     */
    public static void removeFragment(final AppCompatActivity activity, final Class<?> fragmentClass, int centerX, int centerY, long duration) {
        final View view = findView(activity, fragmentClass);
        if (view == null || !view.isAttachedToWindow()) {
            // Without a view to animate, the fragment is still removed at once.
            pop(activity, fragmentClass);
            return;
        }
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, radius(view, centerX, centerY), 0);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden before the pop so the view does not show again at full size once the
                // shrinking clip ends.
                view.setVisibility(View.INVISIBLE);
                pop(activity, fragmentClass);
            }
        });
        animator.start();
    }

    private static View findView(AppCompatActivity activity, Class<?> fragmentClass) {
        if (activity == null || fragmentClass == null) {
            return null;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
        // A fragment already being removed counts as gone, so it is not animated twice.
        return fragment == null || fragment.isRemoving() ? null : fragment.getView();
    }

    private static float radius(View view, int centerX, int centerY) {
        // The farthest corner sets the radius. A 1080x1920 view with centre (100, 200) gives dx
        // 980, dy 1720, radius about 1979.6.
        int dx = Math.max(centerX, view.getWidth() - centerX);
        int dy = Math.max(centerY, view.getHeight() - centerY);
        return (float) Math.hypot(dx, dy);
    }

    private static void pop(AppCompatActivity activity, Class<?> fragmentClass) {
        if (activity == null) {
            return;
        }
        try {
            // INCLUSIVE pops the named entry as well as every entry above it.
            activity.getSupportFragmentManager().popBackStack(fragmentClass.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
            Logger.e("FragmentAnimationUtils", "pop " + fragmentClass.getSimpleName() + " failed", e);
        }
    }
}
