/*
 * Paints a linear or radial gradient over the union of the paths of the contents that follow it in
 * its layer. Four keyframe animations, for color stops, opacity, start point and end point, are
 * created from the GradientFill and added to the layer. Each reports back through onValueChanged,
 * which calls invalidateSelf on lottieDrawable. layoutChildren must run before drawing, because it
 * collects the path sources. Each draw rebuilds the path, then takes a shader from one of two
 * caches keyed by quantized animation progress, so a gradient is rebuilt only when that progress
 * moves to a new step.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

public class GradientFillContent
    implements BaseKeyframeAnimation.AnimationListener, CanvasOverlay, MediaView2 {

    private final String name;
    private final com.airbnb.lottie.f lottieDrawable;
    private final GradientType gradientType;
    /**
     * Set or cleared only through addValueCallback. When null, drawTo does not touch the paint's
     * color filter.
     */
    @Nullable private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;
    private final BaseKeyframeAnimation<GradientColor, GradientColor> colorStopAnimation;
    private final BaseKeyframeAnimation<Integer, Integer> opacityAnimation;
    private final BaseKeyframeAnimation<PointF, PointF> startPointAnimation;
    private final BaseKeyframeAnimation<PointF, PointF> endPointAnimation;
    /**
     * Gradients keyed by getCacheKey, with a separate map for each gradient type.
     */
    private final LongSparseArray<LinearGradient> linearGradientCache = new LongSparseArray<>();
    private final LongSparseArray<RadialGradient> radialGradientCache = new LongSparseArray<>();
    private final Matrix matrix = new Matrix();
    /**
     * Scratch path shared by drawTo and mapBounds; each resets it before use.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final List<KeyPathElement> pathContents = new ArrayList<>();
    /**
     * Number of quantization steps per unit of animation progress, used in getCacheKey.
     */
    private final int cacheSteps;

    public GradientFillContent(com.airbnb.lottie.f lottieDrawable, BaseLayer layer, GradientFill gradientFill) {
        this.name = gradientFill.getName();
        this.lottieDrawable = lottieDrawable;
        this.gradientType = gradientFill.getGradientType();
        path.setFillType(gradientFill.getFillType());

        // A value read through lottieDrawable.p().c(), divided by 32 and truncated. A result of 0
        // makes every cache key 17.
        cacheSteps = (int) (lottieDrawable.p().c() / 32f);

        colorStopAnimation = gradientFill.getGradientColor().createAnimation();
        colorStopAnimation.addUpdateListener(this);
        // Adding each animation to the layer lets the layer advance it, and the update listener
        // redraws on each change.
        layer.addAnimation(colorStopAnimation);
        opacityAnimation = gradientFill.getOpacity().createAnimation();
        opacityAnimation.addUpdateListener(this);
        layer.addAnimation(opacityAnimation);
        startPointAnimation = gradientFill.getStartPoint().createAnimation();
        startPointAnimation.addUpdateListener(this);
        layer.addAnimation(startPointAnimation);
        endPointAnimation = gradientFill.getEndPoint().createAnimation();
        endPointAnimation.addUpdateListener(this);
        layer.addAnimation(endPointAnimation);
    }

    @Override
    public void onValueChanged() {
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void layoutChildren(List<ContentListener> contentsBefore, List<ContentListener> contentsAfter) {
        // Only contents after this fill that are KeyPathElements are collected, because drawTo and
        // mapBounds fill their getPath results.
        for (int i = 0; i < contentsAfter.size(); i++) {
            ContentListener content = contentsAfter.get(i);
            if (content instanceof KeyPathElement) {
                pathContents.add((KeyPathElement) content);
            }
        }
    }

    @Override
    public void drawTo(Canvas canvas, Matrix parentMatrix, int alpha) {
        com.airbnb.lottie.d.b("GradientFillContent#draw");
        path.reset();

        for (int i = 0; i < pathContents.size(); i++) {
            // Each child path is mapped by parentMatrix as it is appended.
            path.addPath(pathContents.get(i).getPath(), parentMatrix);
        }
        path.computeBounds(bounds, false);

        Shader shader;
        if (gradientType == GradientType.Linear) {
            shader = buildLinearGradient();
        } else {
            shader = buildRadialGradient();
        }
        matrix.set(parentMatrix);
        // The gradient is built in untransformed coordinates, so it gets the same parentMatrix as
        // the path.
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);

        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getValue());
        }

        // Layer alpha on 0 to 255 scaled by opacity percent. Alpha 255 with opacity 50 gives
        // 127.5, truncated to 127, and opacity 100 keeps 255.
        int opacity = (int)
            (((alpha / 255f) * (opacityAnimation.getValue()) / 100f) * 255);
        paint.setAlpha(
            KeyPathResolver.clamp(opacity, 0, 255));

        canvas.drawPath(path, paint);

        com.airbnb.lottie.d.c("GradientFillContent#draw");
    }

    @Override
    public void mapBounds(RectF outBounds, Matrix parentMatrix) {
        path.reset();
        for (int i = 0; i < pathContents.size(); i++) {
            path.addPath(pathContents.get(i).getPath(), parentMatrix);
        }
        path.computeBounds(outBounds, false);

        // Widened by 1 on each side: bounds 0,0,10,10 become -1,-1,11,11.
        outBounds.set(
            outBounds.left - 1f,
            outBounds.top - 1f,
            outBounds.right + 1f,
            outBounds.bottom + 1f);
    }

    @Override
    public String getText() {
        return name;
    }

    /**
     * Returns the cached gradient for the current key. Otherwise it builds one from the current
     * start point, end point and color stops, clamps it beyond its ends, and caches it.
     */
    private LinearGradient buildLinearGradient() {
        long hash = getCacheKey();
        LinearGradient gradient = linearGradientCache.get(hash);
        if (gradient != null) {
            return gradient;
        }

        PointF startPoint = startPointAnimation.getValue();
        PointF endPoint = endPointAnimation.getValue();

        GradientColor gradientColor = colorStopAnimation.getValue();
        gradient = new LinearGradient(
            startPoint.x, startPoint.y,
            endPoint.x, endPoint.y,
            gradientColor.getColors(),
            gradientColor.getPositions(),
            Shader.TileMode.CLAMP);

        linearGradientCache.put(hash, gradient);

        return gradient;
    }

    private RadialGradient buildRadialGradient() {
        long hash = getCacheKey();
        RadialGradient gradient = radialGradientCache.get(hash);
        if (gradient != null) {
            return gradient;
        }

        PointF startPoint = startPointAnimation.getValue();
        PointF endPoint = endPointAnimation.getValue();

        GradientColor gradientColor = colorStopAnimation.getValue();
        // Centered on the start point, with the start-to-end distance as the radius. A start of
        // (0,0) and an end of (3,4) give a radius of 5.
        gradient = new RadialGradient(
            startPoint.x,
            startPoint.y,
            (float) Math.hypot(endPoint.x - startPoint.x, endPoint.y - startPoint.y),
            gradientColor.getColors(),
            gradientColor.getPositions(),
            Shader.TileMode.CLAMP);
        radialGradientCache.put(hash, gradient);
        return gradient;
    }

    // Cache key from the quantized progress of the start point, end point and color animations
    private int getCacheKey() {
        // Each progress is scaled by cacheSteps and rounded, and each nonzero value is multiplied,
        // with 31, into a hash that starts at 17. With cacheSteps 10 and progress 0.5, 0 and 0.25,
        // the steps are 5, 0 and 3, and the key is 17*31*5*31*3 = 245055.
        int startPointProgress = Math.round(startPointAnimation.getProgress() * cacheSteps);
        int endPointProgress = Math.round(endPointAnimation.getProgress() * cacheSteps);
        int colorProgress = Math.round(colorStopAnimation.getProgress() * cacheSteps);
        int hash = 17;
        if (startPointProgress != 0) {
            hash = hash * 31 * startPointProgress;
        }
        if (endPointProgress != 0) {
            hash = hash * 31 * endPointProgress;
        }
        if (colorProgress != 0) {
            hash = hash * 31 * colorProgress;
        }
        return hash;
    }

    @Override public void resolveKeyPath(
        KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        KeyPathResolver.resolve(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override public  <T> void addValueCallback(T property,
        @Nullable LottieValueCallback<T> callback) {
        // Only this one property key is handled. A null callback clears the color filter
        // animation; any other callback is wrapped in a SimpleValueCallback that drawTo reads on
        // each frame.
        if (property == com.airbnb.lottie.h.x) {
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new SimpleValueCallback<>((LottieValueCallback<ColorFilter>) callback);
            }
        }
    }
}
