/*
 * Stand-in for com.ss.android.downloadlib.x.m of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls.
 */
package com.ss.android.downloadlib.x;

public class m {
    private static final m INSTANCE = new m();

    public static m vf() {
        return INSTANCE;
    }
}
