/*
 * Stand-in for com.ss.android.downloadlib.x_2 of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls (b's default handler).
 */
package com.ss.android.downloadlib;

public class x_2 implements com.ss.android.vf.vf.vf_2 {
}
