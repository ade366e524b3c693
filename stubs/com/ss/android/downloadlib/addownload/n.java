/*
 * Stand-in for com.ss.android.downloadlib.addownload.n of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls (holds the SDK's context).
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;

public class n {
    private static volatile Context context;

    /** Keeps the application context of the given one. */
    public static void vf(Context c) {
        Context app = c == null ? null : c.getApplicationContext();
        context = app != null ? app : c;
    }

    public static Context getContext() {
        return context;
    }

    /** The host app's version name, or null when it can't be read. */
    public static String g() {
        Context c = context;
        if (c == null) {
            return null;
        }
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
