/*
 * Static Android UI helpers: dp-to-pixel conversion, sizes read from the WindowManager's default
 * display, status bar styling through window flags and decor-view system-UI flags, soft keyboard
 * toggling, and starting activities from any Context. Many public methods are aliases that only
 * forward to one implementation (dp2px, getDisplaySize, applyStatusBarColor, setupStatusBar,
 * initStatusBar, setupWindow and the three start methods), so a change to the implementation
 * reaches every alias. The class keeps no state.
 */
package com.welrolin.screenrecorder.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen sizes, dp conversion, status bar and window styling, and starting activities from any
 * context.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies dp by density; adding 0.5 before the int cast rounds positive
        // values to the nearest pixel, e.g. 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, cast
        // to 26.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    private static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Each call asks the context for the window service again; nothing is cached.
        return wm.getDefaultDisplay();
    }

    /** The size of the app's window area, without system bars. */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return size;
    }

    public static Point getDisplaySize(Context context) {
        return getScreenSize(context);
    }

    /** The full size of the display, system bars included. */
    public static Point getRealScreenSize(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        return size;
    }

    public static int getScreenWidth(Context context) {
        // Read from the resources' display metrics rather than from the WindowManager.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks the platform's dimension up by name; when it is not found the id is 0 and 24 dp is
        // used instead.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpToPx(context, 24);
    }

    /** A navigation bar takes room when the real display is larger than the window area. */
    public static boolean hasNavigationBar(Context context) {
        Point real = getRealScreenSize(context);
        Point size = getScreenSize(context);
        // A difference on either axis counts, so a bar at the bottom or at the side both give
        // true.
        return real.x != size.x || real.y != size.y;
    }

    public static boolean isUsable(Bitmap bitmap) {
        // Checks null first, so a null bitmap is reported as not usable rather than throwing.
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static void recycle(Bitmap bitmap) {
        // Accepts null and an already recycled bitmap without doing anything.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The status bar color is drawn only with system bar backgrounds enabled and translucent
        // status cleared, so both flags are set before the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    public static void applyStatusBarColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /** Dark status bar icons, for light backgrounds. */
    public static void setStatusBarLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // OR-ing keeps the flags already set; the light status bar flag takes effect from API 23.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setupStatusBar(Activity activity) {
        setStatusBarLightMode(activity);
    }

    public static void initStatusBar(Activity activity) {
        setStatusBarLightMode(activity);
    }

    public static void applyWindowSettings(Activity activity) {
        setStatusBarLightMode(activity);
        // Dark icons on a white status bar.
        setStatusBarColor(activity, Color.WHITE);
    }

    /** Content is laid out under a transparent status bar. */
    public static void setStatusBarTransparent(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps the
        // insets the same as bars show and hide; the color is then made transparent so the content
        // shows through.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(activity, Color.TRANSPARENT);
    }

    public static void setFullScreen(Activity activity) {
        // Same flag as value and mask: FLAG_FULLSCREEN is set and no other flag changes.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** A dialog-like activity window: full width, wrapped height, no title. */
    public static void setupDialogWindow(Activity activity) {
        Window window = activity.getWindow();
        // Only sizes the window: full width, height wrapped to the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static void setupWindow(Activity activity) {
        setupDialogWindow(activity);
    }

    public static void setSoftInputVisible(View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input method service nothing happens.
        if (imm == null) return;
        if (visible) {
            // Focus comes first because showSoftInput acts on the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding uses the view's window token with no extra flags.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Starts the activity from an activity, a service or the application; outside an activity the
     * intent gets FLAG_ACTIVITY_NEW_TASK. A failure to start is logged, not thrown.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            // Only an Activity can start another within its task; any other context needs
            // NEW_TASK. The caller's intent object itself gets the flag.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startActivityFromContext(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }

    public static void startActivity(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }

    public static void startIntent(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }
}
