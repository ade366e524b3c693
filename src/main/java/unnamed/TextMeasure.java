/*
 * Static measuring helpers: padding and offsets converted from dp to pixels, and the width of the
 * widest line of a text.
 */
package unnamed;

import android.content.Context;
import android.text.TextPaint;

import com.jalralin.baseutils.utils.DimensionUtils;

public class TextMeasure {

    public static float getDefaultPadding(Context context){
        return DimensionUtils.dpToPx(context, 10.0f);
    }

    public static float[] getDefaultOffsets(Context context){
        return new float[]{DimensionUtils.dpToPx(context, 6.0f),
                DimensionUtils.dpToPx(context, 6.0f)};
    }

    /**
     * Splits on the system line separator, defaulting to "\n". An empty string gives one empty
     * line and so a width of 0.
     */
    public static float measureMaxLineWidth(TextPaint paint, String text) {
        float maxWidth = 0f;
        String[] lines = text.split(System.getProperty("line.separator", "\n"));
        for (String line : lines) {
            if (line != null) {
                float width = paint.measureText(line);
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
        }
        return maxWidth;
    }

    public static float getUnitScale(){
        return 1.0f;
    }
}
