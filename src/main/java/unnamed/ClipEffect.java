/*
 * Jitters the item on a timer. Progress is scaled to 0–1000, and each time it enters a new
 * 125-unit slot, or starts again, applyShake replaces the matrix (mode 0) or the mvp (mode 1) with
 * a fresh random offset. frameIndex holds the next slot between calls, and reset and release set
 * it back to 0.
 */
package unnamed;

import com.jalralin.baseutils.utils.MatrixUtils;

import java.util.Random;

public class ClipEffect extends BaseEffect {

    private int frameIndex = 0;

    @Override
    public void setProgress(float f) {
        super.setProgress(f);
        float milli = f * 1000.0f;

        // 每 125 ms更新中心
        if (milli < 125 && frameIndex >= 8 || (int) milli / 125 - frameIndex >= 1 || milli >= frameIndex * 125) {
            applyShake();
        }

        frameIndex = (int) milli / 125 + 1;
    }

    private void applyShake() {
        float size = Math.min(clip.startValue, clip.endValue);
        // The offsets are about ±32.5% of size horizontally and ±20% vertically. With size 100, x
        // falls in [-32.5, 32.5] and y in [-20, 20]. The matrix is reset first, so offsets replace
        // each other instead of adding up.
        float x = size * 0.65f / 2.0f * (new Random().nextFloat() * 2 - 1);
        float y = size * 0.4f / 2.0f * (new Random().nextFloat() * 2 - 1);

        if (mode == 0) {
            getMatrix().reset();
            getMatrix().preTranslate(x, y);
        } else if (mode == 1) {
            //mvp matrix
            MatrixUtils.setIdentity(getMvp());
            MatrixUtils.translate(getMvp(), x, y, 0);
        }
    }

    @Override
    public void release() {
        super.release();
        frameIndex = 0;
    }

    @Override
    public void reset() {
        super.reset();
        if (mode == 0) {
            getMatrix().reset();
        } else if (mode == 1) {
            MatrixUtils.setIdentity(getMvp());
        }
        frameIndex = 0;
    }
}
