/*
 * Controls a pop-up menu for choosing between local and live recording; the menu is inflated from
 * a ViewStub in the activity's layout and opened or closed from a toggle button. toggleMenu flips
 * the menu's visibility and runs animateMenu: opening spins the toggle button and slides the four
 * menu items into place, while closing only spins the button back. Taps on the menu background or
 * on the local item close the menu, and the local and live items also report the choice through a
 * single ModeSelectListener. All work is skipped once the activity is finishing, and taps are
 * ignored while an animation runs.
 */
package com.welrolin.screenrecorder.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.welrolin.screenrecorder.R;

public class RecordModeMenu {
    private Activity activity;
    private View localRecordTv, localRecordIv, liveRecordTv, liveRecordIv;
    private ImageView toggleButton;
    /**
     * Replaced by a fresh set on every animateMenu call; the click handler checks it so that taps
     * are dropped while the last open or close animation is still running.
     */
    private AnimatorSet animatorSet;
    /**
     * Created once together with the first AnimatorSet and reused for every later pass.
     */
    private Interpolator interpolator;

    public interface ModeSelectListener {
        void onModeSelected(boolean isLive);
    }

    private ModeSelectListener modeListener;

    private View menuLayout;

    public RecordModeMenu(Activity activity, ImageView toggleButton) {
        this.activity = activity;
        this.toggleButton = toggleButton;
        inflateMenu();
    }

    /**
     * The menuLayout null check guards the ViewStub, which can be inflated only once; after
     * inflation the stub is gone from the layout, so a second lookup and inflate would fail.
     */
    private void inflateMenu() {
        if (menuLayout == null) {
            ViewStub menuLayoutStub = activity.findViewById(R.id.stub_live_select_layout);
            menuLayout = menuLayoutStub.inflate().findViewById(R.id.main_live_select_layout);
            localRecordTv = menuLayout.findViewById(R.id.local_record_tv);
            localRecordIv = menuLayout.findViewById(R.id.local_record_iv);
            liveRecordTv = menuLayout.findViewById(R.id.live_record_tv);
            liveRecordIv = menuLayout.findViewById(R.id.live_record_iv);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        // A tap on the menu background closes the menu the same way hideMenu does,
                        // without reporting a mode.
                        case R.id.main_live_select_layout:
                            if (animatorSet != null && animatorSet.isRunning()) {
                                return;
                            }
                            menuLayout.setVisibility(View.GONE);
                            animateMenu(true);
                            break;
                        // Choosing local closes the menu with the normal spin and reports false.
                        case R.id.local_record_iv:
                            if (animatorSet != null && animatorSet.isRunning()) {
                                return;
                            }
                            menuLayout.setVisibility(View.GONE);
                            animateMenu(true);
                            if (modeListener != null) {
                                modeListener.onModeSelected(false);
                            }
                            break;
                        // Choosing live hides the menu and resets the button's rotation directly,
                        // without animating it back, then reports true.
                        case R.id.live_record_iv:
                            if (animatorSet != null && animatorSet.isRunning()) {
                                return;
                            }
                            menuLayout.setVisibility(View.GONE);
                            toggleButton.setRotation(0f);
                            if (modeListener != null) {
                                modeListener.onModeSelected(true);
                            }
                            break;
                    }
                }
            };
            menuLayout.setOnClickListener(onClickListener);
            localRecordIv.setOnClickListener(onClickListener);
            liveRecordIv.setOnClickListener(onClickListener);
        }
    }

    /**
     * The first call wins. Once a listener is held, later calls are ignored, including ones that
     * pass null, so the listener can be neither swapped nor cleared.
     */
    public void setModeListener(ModeSelectListener listener) {
        if (modeListener != null) {
            return;
        }
        this.modeListener = listener;
    }

    private boolean isActivityUnavailable() {
        return activity == null || activity.isFinishing();
    }

    public boolean isMenuVisible() {
        return menuLayout != null && menuLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns early when the menu is already GONE, so the closing spin is not replayed on a menu
     * that is already closed.
     */
    public void hideMenu() {
        if (menuLayout == null || isActivityUnavailable()) {
            return;
        }
        if (menuLayout.getVisibility() == View.GONE) {
            return;
        }
        menuLayout.setVisibility(View.GONE);
        animateMenu(true);
    }

    /**
     * The menu is shown before the open animation starts, so the items are visible while they
     * slide in; on close it is hidden first and only the button spins.
     */
    public void toggleMenu() {
        if (isActivityUnavailable()) {
            return;
        }
        if (menuLayout == null) {
            inflateMenu();
        }
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
            animateMenu(true);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            animateMenu(false);
        }
    }

    /**
     * Cancels any running pass first and plays each pass in a new AnimatorSet, so repeated taps do
     * not stack runs.
     */
    private void animateMenu(boolean close) {
        if (isActivityUnavailable()) {
            return;
        }
        // Clear animations on the toggle button and the menu items.
        if (toggleButton != null) {
            toggleButton.clearAnimation();
            localRecordIv.clearAnimation();
            liveRecordIv.clearAnimation();
            localRecordTv.clearAnimation();
            liveRecordTv.clearAnimation();
        }

        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            interpolator = new OvershootInterpolator();
        } else {
            animatorSet.cancel();
            animatorSet = new AnimatorSet();
        }


        // 3 * 45 degrees is 135. Opening turns the button from 0 to 135 and closing turns it from
        // 135 back to 0, so both start from fixed values whatever the button's current rotation.
        ObjectAnimator animRotate = ObjectAnimator.ofFloat(toggleButton, "rotation", (float) 3 * 45f, 0f);
        ObjectAnimator animRotateReverse = ObjectAnimator.ofFloat(toggleButton, "rotation", 0f, (float) 3 * 45f);
        if (close) {
            animatorSet.play(animRotate);
        } else {
            // Each item starts 180 pixels below its place; the local views also start 180 to the
            // right and the live views 180 to the left. All of them end at their laid-out
            // positions.
            ObjectAnimator animYLocal = ObjectAnimator.ofFloat(localRecordIv, "translationY", 2f * 90f, 0f);
            ObjectAnimator animXLocal = ObjectAnimator.ofFloat(localRecordIv, "translationX", 2f * 90f, 0f);
            ObjectAnimator animYLocalTip = ObjectAnimator.ofFloat(localRecordTv, "translationY", 2f * 90f, 0f);
            ObjectAnimator animXLocalTip = ObjectAnimator.ofFloat(localRecordTv, "translationX", 2f * 90f, 0f);
            ObjectAnimator animYLive = ObjectAnimator.ofFloat(liveRecordIv, "translationY", 2f * 90f, 0f);
            ObjectAnimator animXLive = ObjectAnimator.ofFloat(liveRecordIv, "translationX", 2f * -90f, 0f);
            ObjectAnimator animYLiveTip = ObjectAnimator.ofFloat(liveRecordTv, "translationY", 2f * 90f, 0f);
            ObjectAnimator animXLiveTip = ObjectAnimator.ofFloat(liveRecordTv, "translationX", 2f * -90f, 0f);

            animatorSet.playTogether(animRotateReverse, animYLocal, animXLocal, animYLocalTip, animXLocalTip,
                    animYLive, animXLive, animYLiveTip, animXLiveTip);
        }
        // With the overshoot interpolator, each 300 ms pass runs slightly past its end value and
        // then settles back.
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

}
