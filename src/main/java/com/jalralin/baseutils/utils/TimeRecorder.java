/*
 * Shared wall-clock stopwatch: start and stop record System.currentTimeMillis, the elapsed value
 * is their difference in seconds, and logElapsed logs and restarts so successive calls give lap
 * times.
 */
package com.jalralin.baseutils.utils;

import android.util.Log;

public class TimeRecorder {

    public static TimeRecorder instance;

    public long startTime;
    public long endTime;

    /**
     * Always true, so start never returns early.
     */
    public boolean isEnabled() {
        return true;
    }

    public boolean running = false;

    public static TimeRecorder getInstance() {
        if (instance == null) {
            instance = new TimeRecorder();
        }
        return instance;
    }

    public void start() {
        if (!isEnabled()) {
            return;
        }
        running = true;
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        running = false;
        endTime = System.currentTimeMillis();
    }

    public float getElapsedSeconds() {
        return (endTime - startTime) / 1000f;
    }

    /**
     * Works on the shared instance rather than this; started at 1000 ms and called at 3500 ms, it
     * logs "tip:2.5" and restarts at 3500.
     */
    public void logElapsed(String tip) {
        TimeRecorder.getInstance().stop();
        Log.e("", tip + ":" + TimeRecorder.getInstance().getElapsedSeconds());
        TimeRecorder.getInstance().start();
    }
}
