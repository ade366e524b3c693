package com.jalralin.graphicproc.graphicsitems;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A task with a background part and main-thread steps before and after it, run on an executor of
 * the caller's choosing.
 */
abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    static ExecutorService newExecutor(int threads) {
        return Executors.newFixedThreadPool(threads);
    }
}
