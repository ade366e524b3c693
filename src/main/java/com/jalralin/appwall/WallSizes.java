/*
 * Static pixel sizes derived from the screen's shorter side.
 */
package com.jalralin.appwall;

import android.content.Context;

import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.utils.MediaUtils;

public class WallSizes {

    public static int getContentWidth(Context context) {
        // Subtracts 56, 24 and 44dp (124dp in all). For example, 1080px at density 3 gives
        // 1080-372=708.
        return MediaUtils.getScreenMinSize(context) - MediaUtils.dpToPx(context, 56)
                - MediaUtils.dpToPx(context, 24) - MediaUtils.dpToPx(context, 44);
    }

    public static int getItemSize(Context context) {
        int width = ScreenUtils.getMinScreenSize(context) - MediaUtils.dpToPx(context, 3);
        // The shorter side minus 3dp, cut into four; integer division drops the remainder. For
        // example, 1080px at density 3 gives (1080-9)/4=267.
        return width / 4;
    }
}
