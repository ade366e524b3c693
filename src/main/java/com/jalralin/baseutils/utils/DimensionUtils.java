/*
 * Converts dp and sp to whole pixels for the context's display; dpToPx, dp2px and dpToPixel give
 * identical results, and every method goes through toPx.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp and sp to pixels on the context's display, rounded to the nearest pixel.
 */
public class DimensionUtils {

    private static int toPx(Context context, int unit, float value) {
        // For example, 16 dp at density 1.5 becomes 24.0 and then 24; for sp, TypedValue also
        // applies the user's font scale.
        return Math.round(TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(Context context, float dp) {
        return toPx(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static int dp2px(Context context, float dp) {
        return toPx(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static int dpToPixel(Context context, float dp) {
        return toPx(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static int spToPx(Context context, float sp) {
        return toPx(context, TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
