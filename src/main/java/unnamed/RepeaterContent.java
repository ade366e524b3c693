/*
 * Lottie repeater content: on its first consume it pulls every content listed before it into one
 * private group, then draws that group several times, each copy under the repeater transform for
 * its index plus the offset and with its own alpha. The copy count, offset and transform are
 * keyframe animations added to the layer in the constructor with this object as listener, so any
 * change to them invalidates the drawable. Value callbacks reach the same animations, with the
 * transform getting the first chance at each property.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Repeats the contents before it: each copy is drawn with the repeater
 * transform applied for its index.
 */
public class RepeaterContent implements
        BaseKeyframeAnimation.AnimationListener,
        DrawingContent, IteratorConsumer, MediaView2, KeyPathElement {

    /**
     * Scratch objects reused by getPath and draw; getPath returns this same path, so its content
     * holds only until the next call.
     */
    private final Matrix matrix = new Matrix();
    private final Path path = new Path();
    private final LottieDrawable lottieDrawable;
    private final BaseLayer layer;
    private final String name;
    private final BaseKeyframeAnimation<Float, Float> copies;
    private final BaseKeyframeAnimation<Float, Float> offset;
    private final TransformKeyframeAnimation transform;

    /**
     * Null until consume runs; layoutChildren, getPath, draw and getBounds all use it and require
     * consume to have run first.
     */
    private ContentGroup repeaterGroup;

    public RepeaterContent(LottieDrawable lottieDrawable, BaseLayer layer, RepeaterModel repeater) {
        this.lottieDrawable = lottieDrawable;
        this.layer = layer;
        name = repeater.getName();

        copies = repeater.getCopies().createAnimation();
        layer.addAnimation(copies);
        copies.addUpdateListener(this);

        offset = repeater.getOffset().createAnimation();
        layer.addAnimation(offset);
        offset.addUpdateListener(this);

        this.transform = repeater.getTransform().createAnimation();
        this.transform.addAnimationsToLayer(layer);
        this.transform.addListener(this);
    }

    @Override
    public void consume(ListIterator<TextNode> contentsIterator) {
        if (repeaterGroup != null) {
            // Contents have already been consumed.
            return;
        }
        // Move back to this content, then take every content before it into the group.
        while (contentsIterator.hasPrevious() && contentsIterator.previous() != this) {
        }
        List<TextNode> content = new ArrayList<>();
        while (contentsIterator.hasPrevious()) {
            content.add(contentsIterator.previous());
            contentsIterator.remove();
        }
        // Contents were collected walking backwards, so reversing restores their original order
        // inside the group.
        Collections.reverse(content);
        repeaterGroup = new ContentGroup(lottieDrawable, layer, "Repeater", content, null);
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public void layoutChildren(List<TextNode> childStartNodes, List<TextNode> childEndNodes) {
        repeaterGroup.layoutChildren(childStartNodes, childEndNodes);
    }

    @Override
    public Path getPath() {
        Path repeaterPath = repeaterGroup.getPath();
        path.reset();

        float copies = this.copies.getValue();
        float offset = this.offset.getValue();

        // The count is truncated: 3.7 copies gives indices 2, 1, 0, and with offset 0.5 they use
        // the matrices for 2.5, 1.5 and 0.5. A count below 1 adds nothing and the path stays
        // empty.
        for (int i = (int) copies - 1; i >= 0; i--) {
            Matrix offsetMatrix = transform.getMatrixForRepeater(i + offset);
            matrix.set(offsetMatrix);
            path.addPath(repeaterPath, matrix);
        }

        return path;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        float copies = this.copies.getValue();
        float offset = this.offset.getValue();
        float startOpacity = this.transform.getStartOpacity().getValue() / 100f;
        float endOpacity = this.transform.getEndOpacity().getValue() / 100f;

        // Copies are drawn from the highest index down; each copy's alpha is
        // interpolated between the start and end opacity by its index.
        for (int i = (int) copies - 1; i >= 0; i--) {
            matrix.set(parentMatrix);
            matrix.preConcat(transform.getMatrixForRepeater(i + offset));
            // The fraction uses the untruncated count, so with 4 copies it runs 0, 0.25, 0.5, 0.75
            // and no copy gets the fraction 1; opacities arrive as percentages, hence the division
            // by 100 above.
            float interpolatedOpacity = KeyPathResolver.lerp(startOpacity, endOpacity, i / copies);
            int alpha = (int) (parentAlpha * interpolatedOpacity);
            repeaterGroup.draw(canvas, matrix, alpha);
        }
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        repeaterGroup.getBounds(outBounds, parentMatrix);
    }

    @Override
    public void onValueChanged() {
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void resolveKeyPath(
            KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        KeyPathResolver.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public <T> void addValueCallback(
            T property, @Nullable LottieValueCallback<T> callback) {
        // A true result means the transform took the property, so it is not matched again here;
        // properties other than the two repeater ones are ignored.
        if (transform.applyValueCallback(property, callback)) {
            return;
        }

        if (property == LottieProperty.REPEATER_COPIES) {
            copies.setValueCallback((LottieValueCallback<Float>) callback);
        } else if (property == LottieProperty.REPEATER_OFFSET) {
            offset.setValueCallback((LottieValueCallback<Float>) callback);
        }
    }
}
