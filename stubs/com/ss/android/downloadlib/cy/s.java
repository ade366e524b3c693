/*
 * Stand-in for com.ss.android.downloadlib.cy.s of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls (the SDK's work queue).
 */
package com.ss.android.downloadlib.cy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class s {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "downloadlib");
            t.setDaemon(true);
            return t;
        }
    });

    /** Runs the work later, in order, on one background thread. */
    public static void vf(Runnable r) {
        EXECUTOR.execute(r);
    }
}
