/*
 * Reads screen sizes from the default display and the status bar height from system resources.
 * getMinScreenSize and getMaxScreenSize both measure through getDisplayMetrics, and the static
 * overrideSize can raise the maximum.
 */
package com.jalralin.baseutils.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    public static String fileProviderSuffix = ".fileprovider";

    /**
     * Applied only when it is larger than the measured longer side, so the default of -1 never
     * applies. On a 1080x2340 screen, 2400 gives 2400, but 2000 still gives 2340.
     */
    public static int overrideSize = -1;

    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager localWindowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        // getMetrics fills the passed object in place; the width and height are in pixels.
        localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        return localDisplayMetrics;
    }

    public static int getMinScreenSize(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getMaxScreenSize(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        int size = Math.max(dm.widthPixels, dm.heightPixels);
        if (overrideSize > size) {
            size = overrideSize;
        }
        return size;
    }

    /**
     * 获取当前屏幕的高度，单位：px。
     * 需要了解，状态栏，虚拟按键栏的存在。因此该高度不用于 view的宽高。
     * <p>
     * API 13 及以上使用 getSize，之前使用 getHeight。
     */
    public static int getScreenHeight(Activity activityContext) {
        Display display = activityContext.getWindowManager().getDefaultDisplay();
        int height;
        // getSize is available from API 13; earlier platforms fall back to the older getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            height = point.y;
        } else {
            height = display.getHeight();
        }
        return height;
    }

    /**
     * 根据屏幕当前显示样式，获取其状态栏高度。 单位：px
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int defaultDimension;
        // These dp values are used only when the system dimension cannot be read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            defaultDimension = 24;
        } else {
            defaultDimension = 25;
        }
        try {
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource does not exist, which drops through to the
            // fallback.
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // The fallback dp value goes through DimensionUtils.dpToPx to give the returned value.
        return DimensionUtils.dpToPx(context, defaultDimension);
    }
}
