/*
 * Fills a shape with a linear or radial gradient whose start point, end point and colors come from
 * three keyframe objects. Each draw first passes gradientBounds to a(...), builds or reuses a
 * shader, sets it on a_10 and then lets the superclass draw. Shaders are cached in two
 * LongSparseArrays keyed by computeCacheKey, which rounds the three progress values to cacheSteps
 * steps, so nearby frames reuse one shader.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.collection.LongSparseArray;

public class GradientContent extends n {
    private final String name;
    private final bx gradientType;
    private final int cacheSteps;
    private final af<bu, bu> colorKeyframes;
    private final af<PointF, PointF> startPointKeyframes;
    private final af<PointF, PointF> endPointKeyframes;

    private final LongSparseArray<LinearGradient> linearCache = new LongSparseArray<>();
    private final LongSparseArray<RadialGradient> radialCache = new LongSparseArray<>();
    private final RectF gradientBounds = new RectF();

    /**
     * Each keyframe object receives this and is then handed to layer, the same order for all
     * three.
     */
    public GradientContent(com.airbnb.lottie.f lottieDrawable, cj layer, bw fill) {
        super(lottieDrawable, layer, fill.h().a(), fill.i().a(), fill.d(), fill.g(),
                fill.j(), fill.k());
        name = fill.a();
        gradientType = fill.b();
        // Steps per progress unit, truncated: a value of 320 gives 10 steps, and anything under 32
        // gives 0, which leaves every key at 17.
        cacheSteps = (int) (lottieDrawable.p().c() / 32f);

        colorKeyframes = fill.c().a();
        colorKeyframes.a(this);
        layer.a(colorKeyframes);

        startPointKeyframes = fill.e().a();
        startPointKeyframes.a(this);
        layer.a(startPointKeyframes);

        endPointKeyframes = fill.f().a();
        endPointKeyframes.a(this);
        layer.a(endPointKeyframes);
    }

    @Override public void a(Canvas canvas, Matrix matrix, int parentAlpha) {
        // gradientBounds goes to a(...) before a shader is built, because both create methods read
        // its left, top, width and height.
        a(gradientBounds, matrix);
        // Any type other than bx.Linear falls to the radial branch.
        if (gradientType == bx.Linear) {
            a_10.setShader(createLinearGradient());
        } else {
            a_10.setShader(createRadialGradient());
        }
        super.a(canvas, matrix, parentAlpha);
    }

    @Override public String b() {
        return name;
    }

    private LinearGradient createLinearGradient() {
        int gradientHash = computeCacheKey();
        LinearGradient gradient = linearCache.get(gradientHash);
        // A hit returns the cached shader without reading the keyframes again, so bounds changes
        // at the same key do not rebuild it.
        if (gradient != null) {
            return gradient;
        }
        PointF startPoint = startPointKeyframes.e();
        PointF endPoint = endPointKeyframes.e();
        bu colorAnimation = colorKeyframes.e();
        // Points are offsets from the centre of gradientBounds, truncated to int: left 0 and width
        // 100 with start x 10 gives x 60.
        gradient = new LinearGradient(
                (int) (gradientBounds.left + gradientBounds.width() / 2 + startPoint.x),
                (int) (gradientBounds.top + gradientBounds.height() / 2 + startPoint.y),
                (int) (gradientBounds.left + gradientBounds.width() / 2 + endPoint.x),
                (int) (gradientBounds.top + gradientBounds.height() / 2 + endPoint.y),
                colorAnimation.b(),
                colorAnimation.a(),
                Shader.TileMode.CLAMP);
        linearCache.put(gradientHash, gradient);
        return gradient;
    }

    private RadialGradient createRadialGradient() {
        int gradientHash = computeCacheKey();
        RadialGradient gradient = radialCache.get(gradientHash);
        if (gradient != null) {
            return gradient;
        }
        PointF startPoint = startPointKeyframes.e();
        PointF endPoint = endPointKeyframes.e();
        bu gradientColor = colorKeyframes.e();
        int[] colors = gradientColor.b();
        float[] positions = gradientColor.a();
        int x0 = (int) (gradientBounds.left + (gradientBounds.width() / 2) + startPoint.x);
        int y0 = (int) (gradientBounds.top + (gradientBounds.height() / 2) + startPoint.y);
        int x1 = (int) (gradientBounds.left + (gradientBounds.width() / 2) + endPoint.x);
        int y1 = (int) (gradientBounds.top + (gradientBounds.height() / 2) + endPoint.y);
        // Radius is the distance between the two truncated points: (10,10) to (13,14) gives 5.
        float r = (float) Math.hypot(x1 - x0, y1 - y0);
        gradient = new RadialGradient(x0, y0, r, colors, positions, Shader.TileMode.CLAMP);
        radialCache.put(gradientHash, gradient);
        return gradient;
    }

    private int computeCacheKey() {
        // Each progress is scaled by cacheSteps and rounded: 0.26 with 10 steps gives 3.
        int startPointProgress = Math.round(startPointKeyframes.f() * cacheSteps);
        int endPointProgress = Math.round(endPointKeyframes.f() * cacheSteps);
        int colorProgress = Math.round(colorKeyframes.f() * cacheSteps);
        int hash = 17;
        // A zero term is skipped instead of multiplying the hash to 0. For start 3, end 0, color
        // 5: 17*31*3 = 1581, then 1581*31*5 = 245055.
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
}
