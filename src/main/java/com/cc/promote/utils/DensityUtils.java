package com.cc.promote.utils;

import android.content.Context;

public class DensityUtils {
    /** dp to pixels, rounded: 50dp at density 3 gives 150. */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
