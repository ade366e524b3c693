/*
 * Builds a Lottie rounded-rectangle outline as an Android Path, driven by three keyframe
 * animations for centre position, size and corner radius. The constructor adds them to the layer
 * and listens to each, so any value change clears the cache flag and invalidates the drawable.
 * getPath rebuilds lazily on its next call and applies any trim path that layoutChildren adopted
 * from sibling contents.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;

import java.util.List;

public class RoundedRectangleContent
        implements BaseKeyframeAnimation.AnimationListener, MediaView2, KeyPathElement {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final String name;
    private final LottieDrawable drawable;
    private final BaseKeyframeAnimation<?, PointF> sizeAnimation;
    private final BaseKeyframeAnimation<?, PointF> positionAnimation;
    private final BaseKeyframeAnimation<?, Float> roundnessAnimation;

    @Nullable
    private TrimPathContent trimPath;
    // true while the cached path is up to date; cleared when an animation changes
    private boolean dirty;

    public RoundedRectangleContent(LottieDrawable drawable, BaseLayer layer, RectangleShape rectShape) {
        name = rectShape.getName();
        this.drawable = drawable;
        positionAnimation = rectShape.getPosition().createAnimation();
        sizeAnimation = rectShape.getSize().createAnimation();
        roundnessAnimation = rectShape.getCornerRadius().createAnimation();

        // Registered with the layer and then observed; without the listeners, the cached path
        // would never be rebuilt.
        layer.addAnimation(positionAnimation);
        layer.addAnimation(sizeAnimation);
        layer.addAnimation(roundnessAnimation);

        positionAnimation.addUpdateListener(this);
        sizeAnimation.addUpdateListener(this);
        roundnessAnimation.addUpdateListener(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onValueChanged() {
        markDirty();
    }

    private void markDirty() {
        dirty = false;
        drawable.invalidateSelf();
    }

    @Override
    public void layoutChildren(List<TextNode> contents, List<TextNode> contentsAfter) {
        // Only trim paths in Simultaneously mode are adopted; with several, the last one wins,
        // though each match gets this as a listener.
        for (int i = 0; i < contents.size(); i++) {
            TextNode content = contents.get(i);
            if (content instanceof TrimPathContent) {
                TrimPathContent tpc = (TrimPathContent) content;
                if (tpc.getType() == TrimPathShape.MergeMode.Simultaneously) {
                    trimPath = tpc;
                    trimPath.addListener(this);
                }
            }
        }
    }

    @Override
    public Path getPath() {
        if (dirty) {
            return path;
        }
        path.reset();

        // Position is the centre, and the radius is capped at the smaller half-side: size 100x40
        // with radius 30 gives halves 50 and 20, so radius 20 and the short sides become
        // semicircles.
        PointF size = sizeAnimation.getValue();
        float halfWidth = size.x / 2f;
        float halfHeight = size.y / 2f;
        float radius = roundnessAnimation == null ? 0f : roundnessAnimation.getValue();
        float maxRadius = Math.min(halfWidth, halfHeight);
        if (radius > maxRadius) {
            radius = maxRadius;
        }

        PointF pos = positionAnimation.getValue();
        // Starts on the right edge below the top-right corner and runs clockwise on screen (y
        // down): right, bottom, left, top, each corner a 90-degree arc in a 2r square.
        path.moveTo(pos.x + halfWidth, pos.y - halfHeight + radius);
        path.lineTo(pos.x + halfWidth, pos.y + halfHeight - radius);
        // With radius 0 every arc is skipped, leaving a plain rectangle.
        if (radius > 0f) {
            rect.set(
                    pos.x + halfWidth - 2f * radius,
                    pos.y + halfHeight - 2f * radius,
                    pos.x + halfWidth,
                    pos.y + halfHeight);
            path.arcTo(rect, 0f, 90f, false);
        }

        path.lineTo(pos.x - halfWidth + radius, pos.y + halfHeight);
        if (radius > 0f) {
            rect.set(
                    pos.x - halfWidth,
                    pos.y + halfHeight - 2f * radius,
                    pos.x - halfWidth + 2f * radius,
                    pos.y + halfHeight);
            path.arcTo(rect, 90f, 90f, false);
        }

        path.lineTo(pos.x - halfWidth, pos.y - halfHeight + radius);
        if (radius > 0f) {
            rect.set(
                    pos.x - halfWidth,
                    pos.y - halfHeight,
                    pos.x - halfWidth + 2f * radius,
                    pos.y - halfHeight + 2f * radius);
            path.arcTo(rect, 180f, 90f, false);
        }

        path.lineTo(pos.x + halfWidth - radius, pos.y - halfHeight);
        if (radius > 0f) {
            rect.set(
                    pos.x + halfWidth - 2f * radius,
                    pos.y - halfHeight,
                    pos.x + halfWidth,
                    pos.y - halfHeight + 2f * radius);
            path.arcTo(rect, 270f, 90f, false);
        }
        path.close();

        // Applied after closing; trimPath is null if layoutChildren adopted none.
        ShapeUtils.applyTrimPathIfNeeded(path, trimPath);

        dirty = true;
        return path;
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
                               KeyPath currentPartialKeyPath) {
        KeyPathResolver.resolve(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public <T> void addValueCallback(
            T property, @Nullable LottieValueCallback<T> callback) {

    }
}
