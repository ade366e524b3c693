/*
 * Stand-in for com.ss.android.downloadlib.cy_2 of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls.
 */
package com.ss.android.downloadlib;

public class cy_2 {
    private static final cy_2 INSTANCE = new cy_2();

    public static cy_2 vf() {
        return INSTANCE;
    }

    /** The stand-in holds nothing to act on. */
    public void x() {
    }
}
