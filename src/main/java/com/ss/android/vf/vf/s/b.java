package com.ss.android.vf.vf.s;

import android.app.Activity;
import android.content.Context;

/**
 * Asks for and checks the permissions a download needs.
 */
public interface b {
    /**
     * Takes the same request code and arrays an activity's permission result delivers.
     */
    void vf(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void vf(Activity activity, String[] permissions, if_ listener);

    boolean vf(Context context, String permission);
}
