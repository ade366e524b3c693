/*
 * Text node that paints itself onto a Canvas and maps its bounds through a matrix.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface CanvasOverlay extends TextNode {
    void drawTo(Canvas canvas, Matrix matrix, int alpha);

    void mapBounds(RectF destRect, Matrix positionMatrix);
}
