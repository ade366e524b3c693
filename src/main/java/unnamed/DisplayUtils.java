/*
 * Estimates a dpi value from the default display's width in pixels rather than its reported
 * density, sorting widths into four fixed values.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    public static int getScreenDpi(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int dpi;
        int w = metrics.widthPixels;

        // Widths up to 480 give 96, up to 768 give 160, below 1080 give 200, and 1080 or more give
        // 240; for example, 720 gives 160.
        if (w <= 480) {
            dpi = 96;
        } else if (480 < w && w <= 768) {
            dpi = 160;
        } else if (768 < w && w < 1080) {
            dpi = 200;
        } else if (w >= 1080) {
            dpi = 240;
        } else {
            dpi = 96;
        }
        return dpi;
    }
}
