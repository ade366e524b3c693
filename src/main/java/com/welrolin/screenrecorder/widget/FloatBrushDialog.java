/*
 * A floating brush control built on BaseSingleFloatDialog. It supplies two inflated views: a brush
 * menu that takes the drag touch listener, and a separate delete view. Hint callbacks dim the hint
 * view and shrink or slide it toward the left, right or bottom edge, and a location change
 * restores it. On cancelHideTimer it asks FloatingService to close the float brush view. It then
 * shows one app-wide brush window, kept on ScreenRecorderApp, and logs an analytics event.
 */
package com.welrolin.screenrecorder.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.services.FloatingService;

import unnamed.Analytics;

public class FloatBrushDialog extends BaseSingleFloatDialog {
    /**
     * Assigned only in createLogoViewWithListener, so it stays null until the base class inflates
     * the views. That is why showDeleteView checks it first.
     */
    private View menuView;

    public FloatBrushDialog(Context context) {
        super(context);
    }

    @Override
    public void cancelHideTimer() {
        // The parent's timer handling runs first, and then the service is told to close the float
        // brush view.
        super.cancelHideTimer();
        FloatingService.startAction(getContext(), "ACTION_CLOSE_FLOAT_BRUSH_VIEW");
        // The brush window is stored on the application, so repeated calls reuse one window
        // instead of stacking new ones. A window is created and registered only when none is
        // stored.
        if (ScreenRecorderApp.getInstance().getBrushWindow() == null) {
            BrushWindowView brushWindowView = new BrushWindowView(getContext());
            brushWindowView.show();
            ScreenRecorderApp.getInstance().setBrushWindow(brushWindowView);
        }
        Analytics.trackEvent("Floating", "Brush");
    }

    public void showDeleteView(boolean show) {
        // The flag is inverted for menuView: true hides the menu with GONE and false shows it
        // again. Before inflation both branches do nothing.
        if (show) {
            if (menuView != null) {
                menuView.setVisibility(View.GONE);
            }
        } else {
            if (menuView != null) {
                menuView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View createLogoViewWithListener(LayoutInflater inflater, View.OnTouchListener listener) {
        menuView = inflater.inflate(R.layout.layout_menu_brush, null);
        menuView.setOnTouchListener(listener);
        return menuView;
    }

    @Override
    protected View createLogoView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_float_menu_delete_for_brush, null);
    }

    @Override
    protected void onHintLocationChanged(int location, View hintView) {
        // Returns the hint view to its neutral state: full opacity, scale 1, and the translation
        // for the given location zeroed. This clears what the edge hint callbacks applied.
        hintView.setAlpha(1.0f);
        hintView.clearAnimation();
        // 0 and 1 are horizontal edges, 2 and 3 vertical ones
        if (location == 0 || location == 1) {
            hintView.setTranslationX(0);
        }
        if (location == 2 || location == 3) {
            hintView.setTranslationY(0);
        }
        hintView.setScaleX(1);
        hintView.setScaleY(1);
    }

    @Override
    protected void onLeftHint(View hintView) {
        animateLeft(hintView);
        // Half opacity marks an active hint. onTopHint only dims the view and does not animate it.
        hintView.setAlpha(0.5f);
    }

    @Override
    protected void onRightHint(View hintView) {
        animateRight(hintView);
        hintView.setAlpha(0.5f);
    }

    @Override
    protected void onTopHint(View hintView) {
        hintView.setAlpha(0.5f);
    }

    @Override
    protected void onBottomHint(View hintView) {
        animateDown(hintView);
        hintView.setAlpha(0.5f);
    }

    @Override
    protected void onDismissed() {
        // Cleanup and locking happen only when the dialog runs in an Activity or Service context.
        // Other contexts leave the state unchanged.
        if (getContext() instanceof Activity || getContext() instanceof Service) {
            initSizes();
            locked = true;
        }
    }

    private void initSizes() {
        menuView.clearAnimation();
    }

    private void animateLeft(View hintView) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Scale shrinks from 1 to 0.8 over 500 ms with deceleration. translationX has only an end
        // value, so it starts from the current offset. With a width of 300 it ends at -100, using
        // integer division.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(hintView, "scaleX", 1, 0.8f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(hintView, "scaleY", 1, 0.8f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(hintView, "translationX",
                -hintView.getWidth() / 3);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animator1).with(animator2).with(animator3);
        animatorSet.start();
    }

    private void animateRight(View hintView) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(hintView, "scaleX", 1, 0.8f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(hintView, "scaleY", 1, 0.8f);
        // Mirrors animateLeft. A width of 300 moves the view to +100.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(hintView, "translationX",
                hintView.getWidth() / 3);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animator1).with(animator2).with(animator3);
        animatorSet.start();
    }

    private void animateDown(View hintView) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(hintView, "scaleX", 1, 0.8f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(hintView, "scaleY", 1, 0.8f);
        // Slides down by a third of the height, for example height 90 gives translationY 30, and
        // shrinks the view like the horizontal hints.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(hintView, "translationY",
                hintView.getHeight() / 3);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animator1).with(animator2).with(animator3);
        animatorSet.start();
    }
}
