package com.jalralin.baseutils.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One named background thread that runs posted work in order.
 */
public class ThreadQueue {
    private final Handler handler;

    public ThreadQueue(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // getLooper waits until the thread has started its looper. Nothing here ever quits the
        // thread.
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
