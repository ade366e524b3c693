/*
 * Stand-in for com.ss.android.downloadlib.m_2 of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls.
 */
package com.ss.android.downloadlib;

public class m_2 {
}
