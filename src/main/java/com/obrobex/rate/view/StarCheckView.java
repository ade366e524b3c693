/*
 * Draws an outline star bitmap and, when checked, a filled star bitmap centered on top of it. An
 * animated check starts three ValueAnimators together: the fill grows from 0.4 to 1.0 scale over
 * 1200 ms, and the outline shrinks from 1.0 to 0.4 over 400 ms. A radial glow also widens from 0.4
 * to 1.2 of the half size over 1200 ms while fading. onDraw reads each animator's value only while
 * its field is non-null, and each field is cleared when its animator ends, so drawing falls back
 * to the static look. The glow's end is passed to the AnimationEndListener, which StarAnimator
 * uses to finish its intro.
 */
package com.obrobex.rate.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.Nullable;

import com.obrobex.rate.R;

public class StarCheckView extends View {
    private boolean checked = false;

    private ValueAnimator fillAnimator;
    private ValueAnimator scaleAnimator;
    private ValueAnimator glowAnimator;

    private Bitmap starBitmap;
    private Bitmap starOnBitmap;

    private Paint bitmapPaint;
    private Paint glowPaint;

    /**
     * Called once the glow animator ends, including when updateCheck() cancels it, because a
     * cancelled Animator also runs its end listeners.
     */
    private AnimationEndListener animationEndListener;

    private int position = 0;

    public StarCheckView(Context context) {
        super(context);

        loadBitmaps();
    }

    public StarCheckView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        loadBitmaps();
    }

    public StarCheckView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadBitmaps();
    }

    private void loadBitmaps() {
        starBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.lib_rate_star);
        starOnBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.lib_rate_star_on);

        bitmapPaint = new Paint();

        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setCheck(boolean check) {
        updateCheck(check, false);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnAnimationEnd(AnimationEndListener listener) {
        this.animationEndListener = listener;
    }

    /**
     * Only a check with needAnim starts the animations; every other call cancels any running ones
     * and redraws in the plain checked or unchecked look.
     */
    public void updateCheck(boolean check, boolean needAnim) {
        this.checked = check;

        if (check && needAnim) {
            startAnimations();
        } else {
            if (fillAnimator != null) {
                fillAnimator.cancel();
                fillAnimator = null;
            }
            if (scaleAnimator != null) {
                scaleAnimator.cancel();
                scaleAnimator = null;
            }
            if (glowAnimator != null) {
                glowAnimator.cancel();
                glowAnimator = null;
            }
            
            // postInvalidate lets this be called from a thread other than the UI thread.
            postInvalidate();
        }
    }

    private void startAnimations() {
        fillAnimator = ValueAnimator.ofFloat(0.4f, 1.0f);
        // Only the fill animator invalidates on update; it runs as long as the glow and longer
        // than the outline shrink, so its redraws also drive those two.
        fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        fillAnimator.setDuration(1200);
        fillAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                fillAnimator = null;
            }
        });
        // The overshoot carries the fill scale past 1.0 before it settles, which is why drawStar
        // caps alpha.
        fillAnimator.setInterpolator(new OvershootInterpolator(2.0f));
        fillAnimator.start();

        scaleAnimator = ValueAnimator.ofFloat(1.0f, 0.4f);
        scaleAnimator.setDuration(400);
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                scaleAnimator = null;
            }
        });
        scaleAnimator.setInterpolator(new OvershootInterpolator(2.0f));
        scaleAnimator.start();

        glowAnimator = ValueAnimator.ofFloat(0.4f, 1.2f);
        glowAnimator.setDuration(1200);
        glowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (animationEndListener != null) {
                    animationEndListener.onEnd(animation);
                }

                glowAnimator = null;
            }
        });
        glowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        glowAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        final int x = getWidth() / 2;
        final int y = getHeight() / 2;

        if (glowAnimator != null) {
            float glowScale = (float) glowAnimator.getAnimatedValue();
            float glowRadius;
            // The radius is half the shorter side times the scale: on a 100 by 80 view, scale 1.2
            // gives a radius of 48.
            if (getWidth() > getHeight()) {
                glowRadius = getHeight() / 2 * glowScale;
            } else {
                glowRadius = getWidth() / 2 * glowScale;
            }
            // Alpha drops as the glow widens: scale 0.4 gives 170 and scale 1.2 gives 0.
            int alpha = (int) ((1.2f - glowScale) / 1.2f * 255f);
            glowPaint.setAlpha(alpha);

            glowPaint.setShader(new RadialGradient(x, y, glowRadius,
                    new int[]{0x66FFDA21, 0x66FFDA21, 0xCCFFDA21},
                    null, Shader.TileMode.CLAMP));

            canvas.drawCircle(getWidth() / 2, getHeight() / 2, glowRadius, glowPaint);
        }

        boolean scaleAnim = false;
        int starAlpha = 255;
        if (scaleAnimator != null) {
            scaleAnim = true;

            float animationScale = (float) scaleAnimator.getAnimatedValue();
            starAlpha = (int) (255f * animationScale);
            // Save and restore keep the outline's shrink from also scaling the filled star drawn
            // next.
            canvas.save();
            canvas.scale(animationScale, animationScale, x, y);
        }

        drawStar(canvas, starBitmap, starAlpha);

        if (scaleAnim) {
            canvas.restore();
        }

        int starOnAlpha = 255;
        if (fillAnimator != null) {
            float animationScale = (float) fillAnimator.getAnimatedValue();
            starOnAlpha = (int) (255f * animationScale);
            // This scale is not restored because the filled star is the last thing drawn.
            canvas.scale(animationScale, animationScale, x, y);
        }

        if (checked) {
            drawStar(canvas, starOnBitmap, starOnAlpha);
        }

    }

    private void drawStar(Canvas canvas, Bitmap bitmap, int alpha) {
        if (bitmap == null || canvas == null) {
            return;
        }

        // An overshooting fill value such as 1.1 gives 280, which is capped at the Paint maximum
        // of 255.
        if (alpha > 255) {
            alpha = 255;
        }

        // Centers the bitmap: a 60 px wide bitmap in a 100 px wide view is drawn from x = 20.
        int x = (getWidth() - bitmap.getWidth()) / 2;
        int y = (getHeight() - bitmap.getHeight()) / 2;

        bitmapPaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, x, y, bitmapPaint);
    }

    public interface AnimationEndListener {
        void onEnd(Animator animator);
    }
}
