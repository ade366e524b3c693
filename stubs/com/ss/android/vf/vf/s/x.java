/*
 * Stand-in for com.ss.android.vf.vf.s.x of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls.
 */
package com.ss.android.vf.vf.s;

public interface x {
    boolean vf(String tag);

    com.ss.android.vf.vf.vf_2 s(String tag);
}
