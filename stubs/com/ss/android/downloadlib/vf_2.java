/*
 * Stand-in for com.ss.android.downloadlib.vf_2 of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls.
 */
package com.ss.android.downloadlib;

public class vf_2 implements com.ss.android.s.vf.vf_2 {
    private static final vf_2 INSTANCE = new vf_2();

    public static vf_2 vf() {
        return INSTANCE;
    }
}
