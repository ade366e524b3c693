/*
 * Stand-in for com.ss.android.socialbase.downloader.downloader.m of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.downloadlib.m.cy;

public class m {
    private static volatile cy monitor;

    public static void vf(cy c) {
        monitor = c;
    }
}
