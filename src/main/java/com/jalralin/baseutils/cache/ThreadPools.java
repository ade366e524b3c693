/*
 * Builds two fixed-size pools at class load through newPool; threads start on demand and are named
 * from the pool name and a counter, such as ImageTask#1.
 */
package com.jalralin.baseutils.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared worker pools: taskExecutor decodes images, DOWNLOAD_EXECUTOR fetches files. Their
 * threads are daemons and die after a minute without work.
 */
public class ThreadPools {
    /**
     * At least two threads even on a single-core device.
     */
    private static final int CORES = Math.max(2, Runtime.getRuntime().availableProcessors());

    public static final ExecutorService taskExecutor = newPool("ImageTask", CORES);

    public static final ExecutorService DOWNLOAD_EXECUTOR = newPool("Download", 3);

    private static ExecutorService newPool(final String name, int size) {
        // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in the
        // queue and the pool never grows past size.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "#" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        // Without this the 60-second keep-alive would apply only above the core size, which is
        // never reached, so idle threads would stay.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
