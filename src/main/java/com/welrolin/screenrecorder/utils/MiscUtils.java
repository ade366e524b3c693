/*
 * Small stateless helpers: numeric comparison, an API-level check, package enabled lookups, array
 * search, guarded image loading, readable file sizes, and a service start that chooses the
 * foreground form on newer releases. Holder wraps one mutable public value.
 */
package com.welrolin.screenrecorder.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.ImageView;

import androidx.core.util.Pair;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MiscUtils {

    public static class Holder<T> {
        public T value;

        public Holder(T value) {
            this.value = value;
        }
    }

    /**
     * Returns -1, 0 or 1 by the same ordering as Long.compare.
     */
    public static int compareLongs(long lhs, long rhs) {

        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    public static boolean supportsRuntimePermissions() {

        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    /**
     * Both the explicit-enabled and default states count as enabled. An unknown package makes
     * getApplicationEnabledSetting throw IllegalArgumentException, which is returned as false.
     */
    public static boolean isPackageEnabled(Context context, String pkgName) {

        if (context == null || pkgName == null || pkgName.isEmpty())
            return false;

        PackageManager pm = context.getPackageManager();
        try {
            int state = pm.getApplicationEnabledSetting(pkgName);
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        } catch (IllegalArgumentException arg) {
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
    }

    /**
     * Linear search returning the first matching index; a null array or no match gives -1.
     */
    public static int indexOfInt(int[] src, int num) {

        if (src != null) {
            for (int i = 0, N = src.length; i < N; ++i) {
                if (src[i] == num)
                    return i;
            }
        }
        return -1;
    }

    /**
     * An image too large for memory raises OutOfMemoryError; it is caught and the view is cleared
     * instead of crashing.
     */
    public static void setImageResourceSafe(ImageView iv, int resId) {

        if (iv == null)
            return;

        try {
            iv.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            iv.setImageResource(0);
            iv.setImageBitmap(null);// help GC
        }
    }

    /**
     * Picks the unit from the floor of log base 1024 of the size, divides by that power and keeps
     * at most one decimal with '.' as separator. So 1536 gives 1.5 kB and 5000000 gives 4.8 MB,
     * while zero or negative sizes give 0 B.
     */
    public static String formatFileSize(long filesize) {

        if(filesize <= 0) {
            return "0 B";
        }

        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(filesize) / Math.log10(1024));

        DecimalFormat df = new DecimalFormat("###0.#");
        DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.ENGLISH);
        symbol.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbol);

        return df.format(filesize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Same computation as formatFileSize, returned as a number and unit pair, e.g. ("1.5", "kB").
     */
    public static Pair<String, String> formatFileSizeParts(long filesize) {

        if(filesize <= 0) {
            return new Pair<>("0", "B");
        }

        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(filesize) / Math.log10(1024));

        DecimalFormat df = new DecimalFormat("###0.#");
        DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.ENGLISH);
        symbol.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbol);

        return new Pair<>(df.format(filesize / Math.pow(1024, digitGroups)), units[digitGroups]);
    }

    /**
     * From API 26 this uses startForegroundService, after which the service must call
     * startForeground promptly. Any exception from either start call is only logged.
     */
    public static void startServiceCompat(Context context, Intent intent) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
