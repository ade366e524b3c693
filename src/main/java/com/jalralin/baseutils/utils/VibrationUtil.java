/*
 * Looks up the system vibrator service once and keeps it in a static field shared by every
 * instance; later constructions reuse it, and a failed lookup is logged rather than thrown.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrationUtil {

    private final String tag = "VibrationHelper";
    private static Vibrator vibrator;

    public VibrationUtil(Context context) {
        try {
            if (vibrator == null) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.e(tag, "initialize execption", e);
        }
    }
}
