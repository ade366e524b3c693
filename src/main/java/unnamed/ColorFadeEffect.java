/*
 * Swings the item left and right once over the progress range. getSwingValue maps progress to
 * -0.25…0.25, which is scaled to ±22.5 degrees. Mode 0 rotates the matrix about the clip rect's
 * centre. Mode 1 rebuilds the mvp around a pivot taken from the texture coordinates. reset returns
 * the matrix or mvp to identity.
 */
package unnamed;

import com.jalralin.baseutils.utils.MatrixUtils;

public class ColorFadeEffect extends BaseEffect {
    @Override
    public void setProgress(float f) {
        super.setProgress(f);
        if (mode == 0) {
            this.getMatrix().reset();
            this.getMatrix().preRotate(getSwingValue(f) * 90.0f, this.getClipRect().centerX(), this.getClipRect().centerY());
        } else if (mode == 1) {
            //mvp matrix
            MatrixUtils.setIdentity(getMvp());
            float[] point = new float[2];
            // The pivot is (0,0) mapped through the texCoords matrix. The mvp is translated by
            // minus that point, rotated by the opposite sign of the mode-0 angle, then translated
            // back.
            MatrixUtils.transformPoint(getTexCoords(), new float[]{0, 0}, point);
            MatrixUtils.translate(getMvp(), -point[0], -point[1], 0);
            MatrixUtils.rotate(getMvp(), getSwingValue(f) * -90.0f, 0, 0, 1);
            MatrixUtils.translate(getMvp(), point[0], point[1], 0);
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (mode == 0) {
            this.getMatrix().reset();
        } else if (mode == 1) {
            //mvp matrix
            MatrixUtils.setIdentity(getMvp());
        }
    }

    private float getSwingValue(float f) {
        //y=-x[0-0.25s]
        //y=-(0.5-x)[0.25~0.5s]
        //y=x-0.5[0.5~0.75s]
        //y=1-x[0.75~1s]
        if (f < 0.25f) {
            // The curve is continuous at every break. It reaches -0.25 at f=0.25, 0 at 0.5 and
            // 0.25 at 0.75, then returns to 0 at f=1.
            return -f;
        } else if (f < 0.5f) {
            return -(0.5f - f);
        } else if (f < 0.75f) {
            return f - 0.5f;
        } else {
            return 1 - f;
        }
    }
}
