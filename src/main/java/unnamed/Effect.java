/*
 * Contract that EffectController drives: progress setters for the in, out and combined animations,
 * plus getters for the transform, bitmap, bounds and coordinates it passes on.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface Effect {

    Bitmap getBitmap();

    Matrix getMatrix();

    RectF getBounds();

    float[] getCoords();

    void setCoords(float[] coordArray);

    float getScale();

    float[] getMvp();

    void setRect(RectF rect);

    void release();

    void setStartProgress(float progress);

    void setEndProgress(float progress);

    void setProgress(float progress);

    void reset();

}
