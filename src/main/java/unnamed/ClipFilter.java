/*
 * Crop pass built on ImageFilter. From the crop rectangle, in 0..1 units of the frame, it builds
 * an MVP matrix that scales and shifts the source so the cropped region fills the output. It then
 * draws into a square viewport centered on the output.
 */
package unnamed;

import com.jalralin.instashot.data.CropProperty;
import com.jalralin.baseutils.utils.MatrixUtils;

import java.util.Arrays;

public class ClipFilter extends ImageFilter {

    private CropProperty clip;

    public ClipFilter(CropProperty clip) {
        this.clip = clip;
    }

    public CropProperty getClip() {
        return clip;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        MatrixUtils.setIdentity(mvpMatrix);
        float clipWidth = this.clip.right - this.clip.left;
        float clipHeight = this.clip.bottom - this.clip.top;
        // Example: an output of 1000x500 with a crop of x 0.25..0.75 and y 0..1 gives clipWidth
        // 0.5, scaleX 2000, scaleY 500 and scale 1000. The quad is scaled by 2 in x and 0.5 in y,
        // and the square 1000x1000 viewport of drawFrame turns that y factor back into the full
        // 500 px height.
        float scaleX = this.width / clipWidth;
        float scaleY = this.height / clipHeight;
        float scale = Math.max(this.width, this.height);

        MatrixUtils.scale(mvpMatrix, scaleX / scale, scaleY / scale, 1);
        float deltaX = -(this.clip.left + clipWidth / 2.0f - 0.5f);
        // Not negated like deltaX: GL's y axis points up while the crop's top is measured
        // downward. A crop below the center must therefore move up.
        float deltaY = (this.clip.top + clipHeight / 2.0f - 0.5f);
        MatrixUtils.translate(mvpMatrix, 2 * deltaX * scaleX / scale, 2 * deltaY * scaleY / scale, 0);
    }

    @Override
    protected void drawFrame(int inputTexture, int frameBuffer) {
        int maxSize = Math.max(width, height);
        // Negative offsets center the square viewport. For 1000x500, deltaY is -250, so the
        // viewport spans y -250..750 and the part outside the target is clipped.
        int deltaX = (width - maxSize) / 2;
        int deltaY = (height - maxSize) / 2;
        super.drawTexture(inputTexture, frameBuffer, deltaX, deltaY, maxSize, maxSize);
    }

    @Override
    public boolean draw(int inputTexture, int frameBuffer) {
        // The pass is skipped (false) only when nothing is cropped and both matrices are still
        // identity. The chain then keeps using the previous texture.
        if (!clip.isCropped() && Arrays.equals(mvpMatrix, MatrixUtils.identityMatrix)
                && Arrays.equals(textureMatrix, MatrixUtils.identityMatrix)) {
            return false;
        }
        return super.draw(inputTexture, frameBuffer);
    }
}
