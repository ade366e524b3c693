/*
 * ImageView that draws a translucent filled circle behind its image and keeps that circle pulsing
 * while the view is attached to a window. onSizeChanged derives the centre and base radius, and
 * onDraw adds the current animationProgress value to that radius. On attach, startAnimation builds
 * ObjectAnimators that drive animationProgress through setAnimationProgress, which redraws on
 * every frame, and their AnimatorSet restarts itself whenever it ends. onDetachedFromWindow stops
 * the loop by removing that listener before ending the set.
 */
package com.jalralin.baseutils.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.jalralin.baseutils.R;

public class AnimCircleView extends ImageView {

    //中心点坐标x
    private int centerX;
    //中心点坐标y
    private int centerY;
    //外层圆圈半径
    private int outerRadius;
    //内圈圆半径
    private int ringRadius;
    //绘制内圆的画笔
    private Paint fillPaint;
    //绘制外圈圆的画笔
    private Paint ringPaint;
    //圈的宽度
    private int pressedRingWidth;

    private int color = Color.BLACK;

    //动画相关
    private int lightColor;
    private float progress; //用来控制大小的进度
    private int animDuration; //动画执行的时长

    private AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator initAnimator;
    private ObjectAnimator growAnimator;
    private ObjectAnimator shrinkAnimator;

    public AnimCircleView(Context context) {
        super(context);
        initView(context, null);
    }

    public AnimCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AnimCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is drawn before super.onDraw so the image lies on top of it.
        canvas.drawCircle(centerX, centerY, ringRadius + progress, ringPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        outerRadius = Math.min(w, h) / 2;
        // Example: a 100×80 view with a 4 px ring width gives centre (50,40), outerRadius 40 and
        // ringRadius 40-4-2 = 34, so at full progress the circle reaches 38, half a ring width
        // inside the outer radius.
        ringRadius = outerRadius - pressedRingWidth - pressedRingWidth / 2;
    }

    public float getAnimationProgress() {
        return progress;
    }

    /**
     * ObjectAnimator reaches this setter through the property name "animationProgress"; invalidate
     * makes each animated value show on the next frame.
     */
    public void setAnimationProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        lightColor = lightenColor(color, 10);
        fillPaint.setColor(this.color);
        ringPaint.setColor(this.color);
        // setAlpha must follow setColor, because setColor also replaces the paint's alpha; 40 of
        // 255 keeps the circle faint.
        ringPaint.setAlpha(40);
        invalidate();
    }

    private void initView(Context context, AttributeSet attrs) {
        setFocusable(true);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.FILL);
        // The default ring width is 4 dp converted to pixels, kept unless the layout sets
        // cb_pressedRingWidth.
        pressedRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        int initialColor = Color.BLACK;
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimCircleView);
            initialColor = a.getColor(R.styleable.AnimCircleView_cb_color, Color.BLACK);
            pressedRingWidth = (int) a.getDimension(R.styleable.AnimCircleView_cb_pressedRingWidth, pressedRingWidth);
            a.recycle();
        }
        setColor(initialColor);
        animDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    private void startAnimation(int animDuration) {
        initAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0.0f, 0.0f);
        initAnimator.setDuration(animDuration);
        growAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0.0f, 0.0f);
        growAnimator.setDuration(animDuration);
        shrinkAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0.0f, 0.0f);
        shrinkAnimator.setDuration(animDuration);

        // The grow animator starts from whatever progress is when the set is built, 0 on a fresh
        // view, and both animators keep these values on every replay.
        growAnimator.setFloatValues(progress, pressedRingWidth);
        shrinkAnimator.setFloatValues(pressedRingWidth, 0.0f);

        animatorSet = new AnimatorSet();
        // after() makes the shrink run first, from pressedRingWidth down to 0, and then the grow
        // back up, so one cycle lasts twice animDuration.
        animatorSet.play(growAnimator).after(shrinkAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from the end callback makes the pulse loop until stopAnimation
                // removes this listener.
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    private void stopAnimation() {
        if (null != animatorSet) {
            // Listeners go first because end() fires onAnimationEnd, which would otherwise start
            // the set again.
            animatorSet.removeAllListeners();
            animatorSet.end();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation(animDuration);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    /**
     * Adds the given amount to each colour channel, capped at 255, and keeps alpha; e.g. opaque
     * black with 10 gives argb(255,10,10,10).
     */
    private int lightenColor(int color, int atpha) {
        int alpha = Math.min(255, Color.alpha(color));
        int red = Math.min(255, Color.red(color) + atpha);
        int green = Math.min(255, Color.green(color) + atpha);
        int blue = Math.min(255, Color.blue(color) + atpha);
        return Color.argb(alpha, red, green, blue);
    }

}
