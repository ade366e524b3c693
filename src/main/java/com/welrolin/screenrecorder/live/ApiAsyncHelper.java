package com.welrolin.screenrecorder.live;

import android.content.Context;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

/**
 * Runs a YouTube request on a worker thread and hands its return value to the callback on the
 * main thread.
 */
public class ApiAsyncHelper {

    public interface Task<T> {
        T run();
    }

    public interface Callback<T> {
        void run(T returnValue);
    }

    /**
     * Told whether a request went through, or what it threw.
     */
    public interface ResultListener {
        void onResult(boolean result);

        void onError(Throwable throwable);
    }

    private final Context context;

    public ApiAsyncHelper(Context context) {
        this.context = context;
    }

    /**
     * One new thread per call. If the task throws, its trace is printed and the callback gets
     * null, so callbacks must accept null.
     */
    public <T> void execute(final Task<T> task, final Callback<T> callback) {
        new Thread() {
            @Override
            public void run() {
                T value = null;
                try {
                    value = task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final T result = value;
                ScreenRecorderApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the helper was built with a null context or given no
                        // callback.
                        if (context != null && callback != null) {
                            callback.run(result);
                        }
                    }
                });
            }
        }.start();
    }
}
