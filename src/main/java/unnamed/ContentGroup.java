/*
 * Groups the shape contents of a Lottie drawable under an optional animated transform. The
 * constructor turns the content models into TextNodes, builds the transform animation and lets
 * iterator-consuming contents rewrite the list. Drawing, path building and bounds mapping all walk
 * the children from last to first, combining the group transform with the parent's. Key-path
 * resolution and value callbacks reach the children and the transform. matrix and path are shared
 * scratch objects that each call overwrites.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ContentGroup implements BaseKeyframeAnimation.AnimationListener, VideoPlayerCallbacks, CanvasOverlay, KeyPathElement {
    private final Matrix matrix;
    private final Path path;
    private final RectF bounds;
    private final String name;
    private final com.airbnb.lottie.LottieDrawable lottieDrawable;
    private final List<TextNode> contents;
    @Nullable
    private TransformAnimation transform;
    @Nullable
    private List<KeyPathElement> pathContents;

    private static List<TextNode> createContents(com.airbnb.lottie.LottieDrawable lottieDrawable, BaseLayer layer, List<ContentModel> contentModels) {
        List<TextNode> contents = new ArrayList<>(contentModels.size());
        for (int i = 0; i < contentModels.size(); i++) {
            ContentModel contentModel = contentModels.get(i);
            // Models whose toContent returns null are dropped, so the result can be shorter than
            // the input.
            TextNode content = contentModel.toContent(lottieDrawable, layer);
            if (content != null) {
                contents.add(content);
            }
        }
        return contents;
    }

    @Nullable
    static TransformModel findTransform(List<ContentModel> contents) {
        for (int i = 0; i < contents.size(); i++) {
            ContentModel content = contents.get(i);
            if (content instanceof TransformModel) {
                // Only the first TransformModel is used, and any later ones are ignored.
                return (TransformModel) content;
            }
        }
        return null;
    }

    ContentGroup(com.airbnb.lottie.LottieDrawable lottieDrawable, BaseLayer layer, String name,
                 List<TextNode> contents, @Nullable TransformModel transformModel) {
        this.matrix = new Matrix();
        this.path = new Path();
        this.bounds = new RectF();
        this.name = name;
        this.lottieDrawable = lottieDrawable;
        this.contents = contents;

        if (transformModel != null) {
            // The transform's animations join the layer, and this group listens to them so that
            // value changes reach invalidate.
            transform = transformModel.createAnimation();
            transform.addAnimationsToLayer(layer);
            transform.addListener(this);
        }

        List<IteratorConsumer> modifiers = new ArrayList<>();
        // Modifiers are gathered from last to first, and the loop below reads that list backwards.
        // Together they call the consumers in forward content order, each with an iterator
        // positioned at the end of contents, which it may change.
        for (int i = contents.size() - 1; i >= 0; i--) {
            TextNode content = contents.get(i);
            if (content instanceof IteratorConsumer) {
                modifiers.add((IteratorConsumer) content);
            }
        }

        for (int i = modifiers.size() - 1; i >= 0; i--) {
            modifiers.get(i).consume(contents.listIterator(contents.size()));
        }

    }

    public ContentGroup(com.airbnb.lottie.LottieDrawable lottieDrawable, BaseLayer layer, ShapeGroupModel shapeGroup) {
        this(lottieDrawable, layer, shapeGroup.getName(),
                createContents(lottieDrawable, layer, shapeGroup.getItems()),
                findTransform(shapeGroup.getItems()));
    }

    @Override
    public void invalidate() {
        this.lottieDrawable.invalidateSelf();
    }

    @Override
    public String getText() {
        return this.name;
    }

    @Override
    public void layoutChildren(List<TextNode> headNodes, List<TextNode> tailNodes) {
        // The same list object grows as the walk goes on. Each child gets the head nodes plus the
        // children after it, and the children before it as tailNodes. For children [a,b,c], c sees
        // head, then b sees head+c, then a sees head+c+b.
        List<TextNode> contents = new ArrayList<>(headNodes.size() + this.contents.size());
        contents.addAll(headNodes);
        for (int i = this.contents.size() - 1; i >= 0; --i) {
            TextNode textNode = this.contents.get(i);
            textNode.layoutChildren(contents, this.contents.subList(0, i));
            contents.add(textNode);
        }
    }

    List<KeyPathElement> getPathContents() {
        // The list is built on first use and cached, so later changes to contents are not
        // reflected.
        if (this.pathContents == null) {
            this.pathContents = new ArrayList();
            for (int i = 0; i < this.contents.size(); ++i) {
                TextNode content = this.contents.get(i);
                if (content instanceof KeyPathElement) {
                    this.pathContents.add((KeyPathElement) content);
                }
            }
        }

        return this.pathContents;
    }

    Matrix getTransformationMatrix() {
        if (transform != null) {
            return transform.getMatrix();
        }

        // Without a transform the shared scratch matrix is reset to identity and returned. Callers
        // must not keep it across getPath or drawTo, which overwrite it.
        matrix.reset();
        return matrix;
    }

    @Override
    public Path getPath() {
        matrix.reset();
        if (transform != null) {
            matrix.set(transform.getMatrix());
        }
        path.reset();

        for (int i = contents.size() - 1; i >= 0; --i) {
            TextNode textNode = contents.get(i);
            if (textNode instanceof KeyPathElement) {
                // Each child path is added after being mapped by the group transform. Non-path
                // children add nothing, and the returned Path is reused on the next call.
                path.addPath(((KeyPathElement) textNode).getPath(), matrix);
            }
        }

        return path;
    }

    @Override
    public void drawTo(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        matrix.set(parentMatrix);
        if (transform != null) {
            // preConcat applies the group transform before the parent's. Opacity is a 0–100 value,
            // so parentAlpha 255 at opacity 50 gives 127.5, truncated to 127.
            matrix.preConcat(transform.getMatrix());
            parentAlpha = (int) (parentAlpha * (transform.getOpacity().getValue() / 100f) / 255f * 255);
        }

        for (int i = contents.size() - 1; i >= 0; --i) {
            TextNode textNode = contents.get(i);
            if (textNode instanceof CanvasOverlay) {
                ((CanvasOverlay) textNode).drawTo(canvas, matrix, parentAlpha);
            }
        }

    }

    @Override
    public void mapBounds(RectF childBounds, Matrix parentMatrix) {
        matrix.set(parentMatrix);
        if (transform != null) {
            matrix.preConcat(transform.getMatrix());
        }

        // Bounds start empty. The first child's bounds are copied into childBounds, and later
        // children widen it by min/max. Rects (0,0,10,10) and (5,-2,20,8) give (0,-2,20,10).
        bounds.set(0.0f, 0.0f, 0.0f, 0.0f);
        for (int i = contents.size() - 1; i >= 0; --i) {
            TextNode textNode = contents.get(i);
            if (textNode instanceof CanvasOverlay) {
                ((CanvasOverlay) textNode).mapBounds(bounds, matrix);
                if (childBounds.isEmpty()) {
                    childBounds.set(bounds);
                } else {
                    childBounds.set(Math.min(childBounds.left, bounds.left), Math.min(childBounds.top, bounds.top), Math.max(childBounds.right, bounds.right), Math.max(childBounds.bottom, bounds.bottom));
                }
            }
        }

    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        if (keyPath.matches(getText(), depth)) {
            // A group named "__container" adds no key of its own but still passes the search to
            // its children.
            if (!"__container".equals(getText())) {
                currentPartialKeyPath = currentPartialKeyPath.addKey(getText());
                if (keyPath.fullyResolvesTo(getText(), depth)) {
                    accumulator.add(currentPartialKeyPath.resolve(this));
                }
            }

            if (keyPath.propagateToChildren(getText(), depth)) {
                // The children are searched at the depth the key path gives for this name, with
                // this group's key added to the partial path.
                int newDepth = depth + keyPath.incrementDepthBy(getText(), depth);

                for (int i = 0; i < contents.size(); i++) {
                    TextNode textNode = contents.get(i);
                    if (textNode instanceof VideoPlayerCallbacks) {
                        ((VideoPlayerCallbacks) textNode).resolveKeyPath(keyPath, newDepth, accumulator, currentPartialKeyPath);
                    }
                }
            }
        }
    }

    @Override
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        if (this.transform != null) {
            // Only the transform receives callbacks, so a group without a transform ignores them.
            this.transform.applyValueCallback(property, callback);
        }

    }
}
