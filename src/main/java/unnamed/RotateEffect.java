/*
 * Pops the item by scaling it with a bounce curve. getScaleValue gives about -0.1 to 1, and 1 +
 * value*0.6 turns that into a factor of about 0.94 to 1.6. Mode 0 scales the matrix about the clip
 * rect centre, mode 1 scales the mvp with z left at 1. reset returns both to identity.
 */
package unnamed;

import com.jalralin.baseutils.utils.MatrixUtils;

public class RotateEffect extends BaseEffect {
    @Override
    public void setProgress(float f) {
        super.setProgress(f);
        if (this.mode == 0) {
            this.getMatrix().reset();
            this.getMatrix().preScale(1.0F + this.getScaleValue(f) * 0.6F, 1.0F + this.getScaleValue(f) * 0.6F, this.getClipRect().centerX(), this.getClipRect().centerY());
        } else if (this.mode == 1) {
            //mvp matrix
            MatrixUtils.setIdentity(this.getMvp());
            MatrixUtils.scale(this.getMvp(), 1.0F + this.getScaleValue(f) * 0.6F, 1.0F + this.getScaleValue(f) * 0.6F, 1F);
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (this.mode == 0) {
            this.getMatrix().reset();
        } else if (this.mode == 1) {
            //mvp matrix
            MatrixUtils.setIdentity(this.getMvp());
        }
    }

    public float getScaleValue(float f) {
        // piecewise quadratic bounce curve for the scale factor
        if (f < 0.0875f) {
            float d = 0.0875f - f;
            // The value is 0 at f=0 (0.0875² × 13.0612 ≈ 0.1), dips to -0.1 at f=0.0875, and
            // climbs back near 0 by 0.165.
            return -(0.1f - d * d * 13.0612f);
        } else if (f < 0.165f) {
            float d = 0.0875f - f;
            return -(0.1f - d * d * 14.7059f);
        } else if (f < 0.835f) {
            float d = 0.5f - f;
            // The value peaks at 1 when f=0.5, giving a scale of 1.6. It falls back to about 0 at
            // 0.165 and 0.835.
            return 1.0f - d * d * 8.9107f;
        } else {
            float d = 0.9125f - f;
            // The value dips to -0.1 at f=0.9125 and ends near 0.028 at f=1.
            return -(0.1f - d * d * 16.6667f);
        }
    }
}
