/*
 * Spins the item one full turn over the progress range. The direction is picked by
 * clip.repeatCount: 15 and 16 turn opposite ways, and any other value leaves the matrix and mvp
 * untouched. Mode 0 rotates the matrix about the clip rect centre. Mode 1 rotates the mvp about
 * (0,0) mapped through the texture coordinates. reset returns the matrix or mvp to identity.
 */
package unnamed;

import com.jalralin.baseutils.utils.MatrixUtils;

public class WipeEffect extends BaseEffect {
    @Override
    public void setProgress(float f) {
        super.setProgress(f);
        switch (clip.repeatCount) {
            case 15:
                if (mode == 0) {
                    this.getMatrix().reset();
                    // At f=0.25 the rotation is 90 degrees, and at f=1 it is a full 360.
                    this.getMatrix().preRotate(f * 360f, this.getClipRect().centerX(), this.getClipRect().centerY());
                } else if (mode == 1) {
                    MatrixUtils.setIdentity(getMvp());
                    float[] point = new float[2];
                    MatrixUtils.transformPoint(getTexCoords(), new float[]{0, 0}, point);
                    MatrixUtils.translate(getMvp(), -point[0], -point[1], 0);
                    // The mvp angle has the opposite sign to the mode-0 angle. The texture-space
                    // pivot is translated away before the rotation and back after it.
                    MatrixUtils.rotate(getMvp(), -f * 360f, 0, 0, 1);
                    MatrixUtils.translate(getMvp(), point[0], point[1], 0);
                }
                break;
            case 16:
                if (mode == 0) {
                    this.getMatrix().reset();
                    // This is the mirror of case 15: the mode-0 angle is negative here and the mvp
                    // angle positive.
                    this.getMatrix().preRotate(f * -360f, this.getClipRect().centerX(), this.getClipRect().centerY());
                } else if (mode == 1) {
                    MatrixUtils.setIdentity(getMvp());
                    float[] point = new float[2];
                    MatrixUtils.transformPoint(getTexCoords(), new float[]{0, 0}, point);
                    MatrixUtils.translate(getMvp(), -point[0], -point[1], 0);
                    MatrixUtils.rotate(getMvp(), f * 360f, 0, 0, 1);
                    MatrixUtils.translate(getMvp(), point[0], point[1], 0);
                }
                break;
            default:
                // Other repeatCount values change nothing, so whatever setProgress or reset last
                // left stays in place.
                break;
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
}
