/*
 * Stand-in for com.ss.android.vf.vf.m.vf.vf of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls (a type it only passes on).
 */
package com.ss.android.vf.vf.m.vf;

public interface vf {
}
