/*
 * Stand-in for com.ss.android.downloadlib.s_2 of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls.
 */
package com.ss.android.downloadlib;

public class s_2 implements com.ss.android.s.vf.s_2 {
    private static final s_2 INSTANCE = new s_2();

    public static s_2 vf() {
        return INSTANCE;
    }
}
