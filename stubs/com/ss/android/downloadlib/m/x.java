/*
 * Stand-in for com.ss.android.downloadlib.m.x of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls.
 */
package com.ss.android.downloadlib.m;

import android.content.Context;

public class x {
    private final Context context;

    public x(Context context) {
        this.context = context;
    }
}
