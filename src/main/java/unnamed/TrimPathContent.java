/*
 * Builds opacity, fill and position keyframe animations from a shape's properties, registers them
 * with the owning layer, and relays any of their value changes to its own listeners. Neighbouring
 * contents are ignored during layout; other code reads the animations and merge mode through the
 * getters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TrimPathContent implements BaseKeyframeAnimation.AnimationListener, ContentListener {
    private final List<BaseKeyframeAnimation.AnimationListener> listeners;
    private final String name;
    private final ShapeProperties.MergeMode colorStyle;
    private final BaseKeyframeAnimation<?, Float> opacityAnimation;
    private final BaseKeyframeAnimation<?, Float> fillAnimation;
    private final BaseKeyframeAnimation<?, Float> positionAnimation;

    /**
     * Each animation is added to the layer and listened to here, so a change in any of the three
     * fires onValueChanged.
     */
    public TrimPathContent(BaseLayer baseLayer, ShapeProperties shapePath) {
        this.listeners = new ArrayList<>();
        this.name = shapePath.getName();
        this.colorStyle = shapePath.getColorStyle();
        opacityAnimation = shapePath.getOpacity().createAnimation();
        fillAnimation = shapePath.getFill().createAnimation();
        positionAnimation = shapePath.getPosition().createAnimation();

        baseLayer.addAnimation(opacityAnimation);
        baseLayer.addAnimation(fillAnimation);
        baseLayer.addAnimation(positionAnimation);

        opacityAnimation.addListener(this);
        fillAnimation.addListener(this);
        positionAnimation.addListener(this);
    }

    @Override
    public void onValueChanged() {
        // The size is re-read on each pass, so a listener added during dispatch is also called.
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onValueChanged();
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void layoutChildren(List<ContentListener> contentsBefore, List<ContentListener> contentsAfter) {
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        this.listeners.add(listener);
    }

    ShapeProperties.MergeMode getColorStyle() {
        return this.colorStyle;
    }

    public BaseKeyframeAnimation<?, Float> getOpacityAnimation() {
        return opacityAnimation;
    }

    public BaseKeyframeAnimation<?, Float> getFillAnimation() {
        return fillAnimation;
    }

    public BaseKeyframeAnimation<?, Float> getPositionAnimation() {
        return positionAnimation;
    }
}
