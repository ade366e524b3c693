/*
 * Returns maxItemCount when itemWidth is below the per-item share of (ScreenUtils.getMinScreenSize
 * − padding), otherwise how many whole itemWidth fit.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;

public class SizeUtils {
    public static int calculateItemSize(Context context, int maxItemCount, int padding,
                                        int itemWidth) {
        int windowWidth = ScreenUtils.getMinScreenSize(context) - padding;
        // Integer division happens before +0.5: width 1080 and max 5 give 216.5, so itemWidth 200
        // returns 5 and 300 returns 3; maxItemCount 0 throws.
        float itemSize = windowWidth / maxItemCount + .5f;
        if (itemWidth < itemSize) {
            itemSize = maxItemCount;
        } else {
            itemSize = windowWidth / itemWidth;
        }
        return (int) itemSize;
    }
}
