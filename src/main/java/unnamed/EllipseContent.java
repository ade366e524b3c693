/*
 * Builds an animated ellipse outline as an Android Path for a Lottie drawable. The constructor
 * turns the shape data's size and position into keyframe animations, registers them with the
 * owning layer and listens to them. Any value change marks the cached path stale and asks the
 * drawable to redraw. getPath rebuilds the path lazily, centres it on the current position and
 * applies a simultaneous trim path that layoutChildren picked up. Value callbacks let size or
 * position be overridden at runtime.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import java.util.List;

import com.airbnb.lottie.LottieDrawable;

public class EllipseContent implements BaseKeyframeAnimation.AnimationListener, MediaView2, KeyPathElement {
    private final String name;
    private final LottieDrawable lottieDrawable;
    private final Path path = new Path();
    private final BaseKeyframeAnimation<?, PointF> sizeAnimation;
    private final BaseKeyframeAnimation<?, PointF> positionAnimation;

    private final ShapeData shapeData;

    private boolean pathValid;

    @Nullable
    private TrimPathContent trimPath;

    public EllipseContent(LottieDrawable lottieDrawable, BaseLayer layer, ShapeData data) {
        this.name = data.getName();
        this.lottieDrawable = lottieDrawable;
        sizeAnimation = data.getSize().createAnimation();
        positionAnimation = data.getPosition().createAnimation();
        shapeData = data;
        // Both animations are registered with the layer and listened to, so each change in either
        // one reaches onValueChanged.
        layer.addAnimation(sizeAnimation);
        layer.addAnimation(positionAnimation);
        sizeAnimation.addUpdateListener(this);
        positionAnimation.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        invalidateSelf();
    }

    private void invalidateSelf() {
        // Marking the path stale before the redraw request makes the next getPath rebuild it from
        // current values instead of returning the cached one.
        pathValid = false;
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void layoutChildren(List<TextNode> contentsBefore, List<TextNode> contentsAfter) {
        for (int i = 0; i < contentsBefore.size(); i++) {
            TextNode content = contentsBefore.get(i);
            if (content instanceof TrimPathContent) {
                TrimPathContent trimPath = (TrimPathContent) content;
                // Only earlier trim paths in Simultaneously mode are kept. If several qualify, the
                // last one in the list wins, but each of them is subscribed, so any of their
                // changes invalidates the path.
                if (trimPath.getMergeMode() == TrimPathModel.MergeMode.Simultaneously) {
                    this.trimPath = trimPath;
                    this.trimPath.addUpdateListener(this);
                }
            }
        }
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public Path getPath() {
        // While the cache is valid, the same Path instance is returned without rebuilding, so
        // callers share this object.
        if (pathValid) {
            return path;
        }

        path.reset();

        PointF size = sizeAnimation.getValue();
        float halfWidth = size.x / 2f;
        float halfHeight = size.y / 2f;
        // Bezier control point factor for approximating a quarter ellipse
        float ellipseMagicNumber = 0.55228f;
        // Example: a 100 by 60 size gives half sizes 50 and 30, so the control offsets are about
        // 27.6 horizontally and 16.6 vertically.
        float cpw = halfWidth * ellipseMagicNumber;
        float cph = halfHeight * ellipseMagicNumber;

        path.reset();
        // Both branches start at the top point. The reversed branch goes left, bottom, right and
        // back to the top; the normal branch goes right, bottom, left. This flips the winding
        // direction.
        if (shapeData.isReversed()) {
            path.moveTo(0, -halfHeight);
            path.cubicTo(0 - cpw, -halfHeight, -halfWidth, 0 - cph, -halfWidth, 0);
            path.cubicTo(-halfWidth, 0 + cph, 0 - cpw, halfHeight, 0, halfHeight);
            path.cubicTo(0 + cpw, halfHeight, halfWidth, 0 + cph, halfWidth, 0);
            path.cubicTo(halfWidth, 0 - cph, 0 + cpw, -halfHeight, 0, -halfHeight);
        } else {
            path.moveTo(0, -halfHeight);
            path.cubicTo(0 + cpw, -halfHeight, halfWidth, 0 - cph, halfWidth, 0);
            path.cubicTo(halfWidth, 0 + cph, 0 + cpw, halfHeight, 0, halfHeight);
            path.cubicTo(0 - cpw, halfHeight, -halfWidth, 0 + cph, -halfWidth, 0);
            path.cubicTo(-halfWidth, 0 - cph, 0 - cpw, -halfHeight, 0, -halfHeight);
        }

        PointF position = positionAnimation.getValue();
        // The ellipse is built around the origin first, then shifted so its centre lands on the
        // animated position.
        path.offset(position.x, position.y);

        path.close();

        // Trimming runs after the offset and close, so it acts on the finished outline; trimPath
        // is still null here if layoutChildren found no simultaneous trim.
        ShapeUtils.applyTrimPath(path, trimPath);

        pathValid = true;

        return path;
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        KeyPathResolver.resolve(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        // Properties are matched by identity against two Lottie constants: the first redirects the
        // size animation, the second the position animation, and any other property is ignored.
        // The unchecked casts assume the callback yields PointF values.
        if (property == com.airbnb.lottie.h.g) {
            sizeAnimation.setValueCallback((LottieValueCallback<PointF>) callback);
        } else if (property == com.airbnb.lottie.h.h) {
            positionAnimation.setValueCallback((LottieValueCallback<PointF>) callback);
        }
    }
}
