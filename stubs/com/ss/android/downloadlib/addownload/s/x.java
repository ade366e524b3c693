/*
 * Stand-in for com.ss.android.downloadlib.addownload.s.x of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls.
 */
package com.ss.android.downloadlib.addownload.s;

public class x {
    private static final x INSTANCE = new x();
    private volatile boolean started;

    public static x vf() {
        return INSTANCE;
    }

    /** Marks it started; the stand-in has no work behind it. */
    public void s() {
        started = true;
    }
}
