/*
 * Stand-in for com.ss.android.s.vf.s_2 of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls (a type it only passes on).
 */
package com.ss.android.s.vf;

public interface s_2 {
}
