/*
 * Zoom for id 1 and base of the scale and slide effects: the scale moves between baseScale and 1
 * with the shared easing, from 0 to 1 on entry and back on exit. At progress 0.5 both entry and
 * exit give 0.9375.
 */
package unnamed;

public class ZoomEffect extends BaseEffect {

    protected float baseScale = 0.0f;

    @Override
    public void setStartProgress(float progress){
        super.setStartProgress(progress);
        progress = ease(progress, false);
        setScale(baseScale + (1 - baseScale) * progress);
    }

    @Override
    public void setEndProgress(float progress) {
        super.setEndProgress(progress);
        progress = ease(progress, true);
        setScale((baseScale - 1) * progress + 1);
    }

    @Override
    public void reset(){
        super.reset();
        setScale(1);
    }

}
