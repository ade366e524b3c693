/*
 * Runs a caller's BackgroundTask on a fresh thread, but only when the network is available. It
 * then posts the outcome back through ScreenRecorderApp.post to an ApiErrorHandler. The handler
 * sees a failure through handleException and is then always given onSuccess, with a null result on
 * error.
 */
package com.welrolin.screenrecorder.live.youtube;

import android.content.Context;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import unnamed.ApiErrorHandler;
import unnamed.NetworkUtils;

public class ApiAsyncHelper2 {
    private Context context;

    public interface BackgroundTask<Result> {
        Result run();
    }

    public ApiAsyncHelper2(Context context) {
        this.context = context;
    }

    /**
     * Each call starts its own thread, so calls made together run concurrently, and their
     * callbacks may arrive in any order.
     */
    public void runAsync(final BackgroundTask task, final ApiErrorHandler handler) {
        new Thread() {
            @Override
            public void run() {
                Object result = null;
                Exception exception = null;
                // With no network the task never runs, so the handler gets onSuccess(null) without
                // any handleException call.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    try {
                        result = task.run();
                    } catch (Exception e) {
                        exception = e;
                        e.printStackTrace();
                    }
                }

                final Exception err = exception;
                final Object finalResult = result;
                // Deliver the outcome on the main thread
                ScreenRecorderApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // If this helper was built with a null context, no callback is delivered.
                        if (context != null){
                            if (err != null && handler != null) {
                                handler.handleException(err);
                            }

                            // onSuccess fires even after an error, so handlers must treat a null
                            // result as a failed or skipped task.
                            if (handler != null) {
                                handler.onSuccess(err == null ? finalResult : null);
                            }
                        }
                    }
                });

            }
        }.start();
    }

}
