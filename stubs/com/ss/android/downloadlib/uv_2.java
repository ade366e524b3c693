/*
 * Stand-in for com.ss.android.downloadlib.uv_2 of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls.
 */
package com.ss.android.downloadlib;

import com.ss.android.vf.vf.s.x;

public class uv_2 {
    private static final uv_2 INSTANCE = new uv_2();
    private x delegator;

    public static uv_2 vf() {
        return INSTANCE;
    }

    /** The delegator that may claim a tag; none is set in the stand-in. */
    public x s() {
        return delegator;
    }
}
