/*
 * Plays an intro over a row of StarCheckView stars and records the user's pick. start() checks the
 * stars one by one through delayed Handler messages; when the last star's check animation ends, it
 * unchecks the row and sways the last star. If selectStar() has run by then, the sway is skipped.
 * selectStar() drops pending steps, checks stars up to the chosen index without animation and
 * reports that index. The selectedPosition and animating fields decide whether the intro plays and
 * whether the sway starts.
 */
package com.obrobex.rate.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;

import java.util.List;

public class StarAnimator {
    private List<StarCheckView> stars;
    private SelectionListener selectionListener;

    private ObjectAnimator rotateAnimator;

    /**
     * Message what 1 is one intro step: arg1 holds the next star index, arg2 the last index and
     * obj the boxed wiggle flag, as built in animateStep.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    animateStep(msg.arg1, msg.arg2, (boolean) msg.obj);
                    break;
            }
        }
    };

    private int selectedPosition = -1;
    /**
     * Set false by start() and true by selectStar(); the sway callback reads it, so a pick during
     * the intro suppresses the sway.
     */
    private boolean animating = false;

    public StarAnimator(List<StarCheckView> stars) {
        this.stars = stars;
    }

    public void start() {

        if (stars == null) {
            return;
        }

        if (selectedPosition >= 0) {
            return;
        }

        animating = false;

        resetStars();

        // With five stars, star 0 checks at once and stars 1 to 4 follow every 160 ms; the message
        // with start 5 arrives at 800 ms and, since 5 exceeds end 4, ends the sequence.
        animateStep(0, stars.size() - 1, true);
    }

    public boolean selectStar(int position) {
        // Picking the current index again changes nothing and returns false.
        if (selectedPosition == position) {
            return false;
        }

        selectedPosition = position;

        // Without this, queued intro steps would recheck stars after the pick.
        handler.removeMessages(1);

        animating = true;

        if (rotateAnimator != null) {
            rotateAnimator.end();
        }

        // For position 2 of five stars, stars 0 to 2 end checked and stars 3 and 4 unchecked.
        for (int i = 0; i < stars.size(); i++) {
            stars.get(i).updateCheck(i <= selectedPosition, false);
        }

        if (selectionListener != null) {
            selectionListener.onStarSelected(getSelectedPosition());
        }

        return true;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    // checks the star at start, then schedules the next one until end is reached
    private void animateStep(int start, int end, boolean needWiggle) {
        if (end < start || stars == null || stars.size() <= start || start < 0) {
            finishSequence(needWiggle);
            return;
        }

        StarCheckView current = stars.get(start);
        if (current == null) {
            finishSequence(needWiggle);
            return;
        }

        current.setPosition(start);
        current.updateCheck(true, true);

        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = start + 1;
        msg.arg2 = end;
        msg.obj = needWiggle;

        handler.sendMessageDelayed(msg, 160);
    }

    private void finishSequence(final boolean needWiggle) {
        if (stars == null || stars.size() <= 0) {
            return;
        }

        final StarCheckView last = stars.get(stars.size() - 1);
        if (last == null) {
            return;
        }

        // Runs when the last star's glow animation ends and reports the current selection, which
        // is -1 if nothing was picked.
        last.setOnAnimationEnd(new StarCheckView.AnimationEndListener() {
            @Override
            public void onEnd(Animator animator) {
                if (selectionListener != null) {
                    selectionListener.onStarSelected(getSelectedPosition());
                }

                if (needWiggle && !animating) {
                    resetStars();

                    // Swings the last star between 20 and -20 degrees over 2000 ms and ends
                    // upright; clearing the field at the end leaves selectStar() nothing to end.
                    rotateAnimator = ObjectAnimator.ofFloat(last, "rotation", 20f, -20f, 20f, -20f, 0f);
                    rotateAnimator.setDuration(2000);
                    rotateAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            rotateAnimator = null;
                        }
                    });
                    rotateAnimator.start();
                }
            }
        });
    }

    private void resetStars() {
        if (stars == null) {
            return;
        }

        for (StarCheckView star :
                stars) {
            if (star != null) {
                star.setCheck(false);
            }
        }
    }

    public interface SelectionListener {
        void onStarSelected(int selection);
    }
}
