/*
 * Zooms from baseScale up to full size over the first quarter of progress, holds there, and
 * shrinks back in the last quarter.
 */
package unnamed;

public class ShakeEffect extends ZoomEffect {
    @Override
    public void setProgress(float f) {
        super.setProgress(f);
        if (f < 0.25f) {
            // With baseScale 0.5 and f=0.125, the scale is 0.5+0.5×0.5 = 0.75.
            this.setScale(this.baseScale + (1.0f - this.baseScale) * f * 4.0f);
        } else if (f < 0.75f) {
            this.setScale(1.0f);
        } else {
            this.setScale(this.baseScale + (1.0f - this.baseScale) * (1.0f - f) * 4.0f);
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.setScale(0.0f);
    }
}
