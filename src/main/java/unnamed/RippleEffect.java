/*
 * Swings the item like a pendulum. getBounceValue maps progress to a cubic curve between -0.25 and
 * 0.25, scaled to ±33.75 degrees. Mode 0 pivots the matrix about the clip's horizontal centre at y
 * 0. Mode 1 pivots the mvp about the midpoint of the first two transformed texture vertices. reset
 * returns the matrix or mvp to identity.
 */
package unnamed;

import com.jalralin.baseutils.utils.MatrixUtils;

public class RippleEffect extends BaseEffect {

    @Override
    public void setProgress(float f) {
        super.setProgress(f);
        if (mode == 0) {
            this.getMatrix().reset();
            this.getMatrix().preRotate(getBounceValue(f) * 135.0f, this.getClipRect().centerX(), 0.0f);
        } else if (mode == 1) {
            //mvp matrix
            MatrixUtils.setIdentity(getMvp());
            float[] target = MatrixUtils.transformVertices(null, this.texCoords);
            // The pivot is the midpoint of the vertices at (target[0],target[1]) and
            // (target[2],target[3]).
            float[] rotateOrigin = new float[]{(target[0] + target[2]) / 2, (target[1] + target[3]) / 2};
            MatrixUtils.translate(getMvp(), -rotateOrigin[0], -rotateOrigin[1], 0);
            MatrixUtils.rotate(getMvp(), getBounceValue(f) * 135.0f, 0, 0, -1);
            MatrixUtils.translate(getMvp(), rotateOrigin[0], rotateOrigin[1], 0);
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

    public float getBounceValue(float f) {
        //y=-(0.25-16*(0.25-x)^3)[0-0.25s]
        //y=-(16*(0.25-x)^3+0.25)[0.25~0.5s]
        //y=0.25-16*(0.75-x)^3[0.5~0.75s]
        //y=0.25+16*(0.75-x)^3[0.75~1s]
        if (f < 0.25f) {
            // The value runs 0 at f=0, -0.25 at 0.25, 0 at 0.5, 0.25 at 0.75 and 0 again at 1. The
            // cubes flatten each peak: at f=0.125 the result is -(0.25-0.03125) = -0.21875.
            return -(0.25f - 16 * (0.25f - f) * (0.25f - f) * (0.25f - f));
        } else if (f < 0.5f) {
            return -((0.25f - f) * (0.25f - f) * (0.25f - f) * 16 + 0.25f);
        } else if (f < 0.75f) {
            return 0.25f - 16 * (0.75f - f) * (0.75f - f) * (0.75f - f);
        } else {
            return (0.75f - f) * (0.75f - f) * (0.75f - f) * 16 + 0.25f;
        }
    }

}
