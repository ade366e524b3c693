package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * Draws the dashed cross shown through an item's centre while its turn is stuck at a right angle.
 */
public class DashLineDrawer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private DashLineDrawer(float width, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        // Dash and gap scale with the stroke: width 2 gives 8 px dashes and 6 px gaps.
        paint.setPathEffect(new DashPathEffect(new float[]{width * 4, width * 3}, 0));
    }

    public static DashLineDrawer create(Context context, float width, int color) {
        // width is in pixels; no dp conversion happens here.
        return new DashLineDrawer(width, color);
    }

    /**
     * A horizontal and a vertical line of the given length, crossing at (centerX, centerY).
     */
    public void draw(Canvas canvas, float centerX, float centerY, float length) {
        // length is the whole line: length 100 at (50, 50) runs from 0 to 100 on each axis.
        float half = length / 2f;
        canvas.drawLine(centerX - half, centerY, centerX + half, centerY, paint);
        canvas.drawLine(centerX, centerY - half, centerX, centerY + half, paint);
    }
}
