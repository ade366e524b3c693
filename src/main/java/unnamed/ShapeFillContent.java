/*
 * Paints the fill of a vector shape. The constructor turns the fill's color and opacity into
 * keyframe animations, registers them on the layer, and listens for their updates. setContents
 * keeps the PathContent siblings that follow the fill, and draw merges their paths under the
 * parent matrix into one Path. That path is painted with the current color and combined alpha.
 * addValueCallback replaces the color, opacity or color filter value through callbacks.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * fill 类型的形状图层内容，表示对形状内容填充颜色
 */
public class ShapeFillContent implements BaseKeyframeAnimation.AnimationListener, Content, KeyPathElement {

    /**
     * Reused scratch path, rebuilt by both draw and getBounds, so those two calls share and
     * overwrite it.
     */
    private final Path path = new Path();
    /** 用于填充颜色信息的画笔 */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both are null when the fill has no color or opacity; draw and addValueCallback then skip
     * them.
     */
    private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
    private final BaseKeyframeAnimation<Integer, Integer> alphaAnimation;
    @Nullable
    private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    /**
     * Paths this fill covers, gathered by setContents and merged on each draw.
     */
    private final List<PathContent> contents = new ArrayList<>();

    /** 对应ShapeFill的name字段 */
    private final String name;
    private final com.airbnb.lottie.f lottieDrawable;

    public ShapeFillContent(com.airbnb.lottie.f lottieDrawable, BaseLayer layer, ShapeFill fillInfo) {

        this.name = fillInfo.getName();

        this.lottieDrawable = lottieDrawable;
        // Without a color or an opacity, no animations are created and the fill type is left
        // unset; draw then paints nothing.
        if (fillInfo.getColor() == null || fillInfo.getOpacity() == null) {
            colorAnimation = null;
            alphaAnimation = null;
        } else {
            path.setFillType(fillInfo.getFillType());
            colorAnimation = fillInfo.getColor().createAnimation();
            colorAnimation.addUpdateListener(this);
            layer.addAnimation(colorAnimation);

            alphaAnimation = fillInfo.getOpacity().createAnimation();
            alphaAnimation.addUpdateListener(this);
            layer.addAnimation(alphaAnimation);
        }
    }

    @Override
    public void onValueChanged() {
        // Each keyframe update calls invalidateSelf on lottieDrawable so the new value is shown.
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void setContents(List<TextNode> contentsBefore, List<TextNode> contentsAfter) {
        // Only entries after this fill that are PathContent are kept, and contentsBefore is
        // ignored. Calls append, so a second call adds the paths again.
        for (int i = 0; i < contentsAfter.size(); i++) {
            TextNode content = contentsAfter.get(i);
            if (content instanceof PathContent) {
                contents.add((PathContent)content);
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * 使用paint绘制出填充区域
     *
     * @param canvas        绘制画布
     * @param parentMatrix  父形状变换矩阵
     * @param parentAlpha   父形状最终不透明度 0-255
     */
    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {

        if (colorAnimation == null || alphaAnimation == null) {
            return;
        }

        com.airbnb.lottie.d.b("FillContent#draw");

        paint.setColor(colorAnimation.getValue());

        // Combines the parent alpha (0-255) with the opacity percentage (0-100), e.g. 255 and 50
        // gives 255/255 * 50/100 * 255 = 127.5, truncated to 127.
        int alpha = (int)((float)parentAlpha / 255f
                * (float)alphaAnimation.getValue() / 100f
                * 255f);
        // 设置该形状的不透明度
        paint.setAlpha(KeyPathResolver.clamp(alpha, 0, 255));

        // The filter is applied only while an override has been installed through
        // addValueCallback.
        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getValue());
        }

        // Rebuilt on every draw, so path and matrix changes since the last frame are picked up.
        path.reset();

        for (int i = 0; i < contents.size(); i++) {
            path.addPath(contents.get(i).getPath(), parentMatrix);
        }

        // 绘制填充效果
        canvas.drawPath(path, paint);

        com.airbnb.lottie.d.c("FillContent#draw");
    }

    // 获取当前填充区域的边界，四周各扩展1像素
    @Override
    public void getBounds(RectF rect, Matrix parentMatrix) {

        // Uses the same scratch path as draw and builds the same merged shape before measuring it.
        path.reset();

        for (int i = 0; i < contents.size(); i++) {
            path.addPath(contents.get(i).getPath(), parentMatrix);
        }

        path.computeBounds(rect, false);
        rect.set(rect.left - 1, rect.top - 1, rect.right + 1, rect.bottom + 1);
    }

    @Override
    public void resolveKeyPath(
            KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        KeyPathResolver.resolve(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    /**
     * 用于指定所需动画图层的某一属性，动态设置动画当前时间的属性值，覆盖原有的属性值
     */
    @Override
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        // The property is compared by reference against three keys. The first two install the
        // callback on the color or alpha animation when that animation exists. The third builds a
        // color filter animation from the callback, and a null callback clears it.
        if (property == com.airbnb.lottie.h.a) {
            if (colorAnimation != null) {
                colorAnimation.setValueCallback((LottieValueCallback<Integer>)callback);
            }
        } else if (property == com.airbnb.lottie.h.d) {
            if (alphaAnimation != null) {
                alphaAnimation.setValueCallback((LottieValueCallback<Integer>)callback);
            }
        } else if (property == com.airbnb.lottie.h.x) {
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new SimpleValueCallback<>(callback);
            }
        }
    }
}
