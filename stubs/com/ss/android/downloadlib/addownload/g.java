/*
 * Stand-in for com.ss.android.downloadlib.addownload.g of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls.
 */
package com.ss.android.downloadlib.addownload;

public class g {
}
