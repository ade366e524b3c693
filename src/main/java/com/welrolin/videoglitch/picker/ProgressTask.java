package com.welrolin.videoglitch.picker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a piece of work off the main thread and hands its result back on the main thread; a
 * progress dialog shows when the work takes longer than the given delay.
 */
public class ProgressTask {

    public interface Work<T> {
        T run();
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private final Activity activity;
    private final long delayMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;
    private boolean detached;

    public ProgressTask(Activity activity, long delayMs) {
        this.activity = activity;
        this.delayMs = delayMs;
    }

    /** The result of a running task is no longer wanted; its progress dialog goes. */
    public void detach() {
        detached = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The work runs to its end even after detach; only the hand-back is dropped.
     */
    public <T> void execute(final Work<T> work, final ResultCallback<T> callback) {
        final Runnable showProgress = () -> {
            if (!activity.isFinishing() && !detached) {
                // Indeterminate, and the user cannot cancel it.
                dialog = ProgressDialog.show(activity, null, null, true, false);
            }
        };
        // The dialog appears only if the work outlasts delayMs.
        handler.postDelayed(showProgress, delayMs);
        new Thread(() -> {
            final T result = work.run();
            handler.post(() -> {
                // Drops the pending dialog, so a quick result never shows one.
                handler.removeCallbacks(showProgress);
                if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                // A finishing activity or a detached task gets no result.
                if (!activity.isFinishing() && !detached) {
                    callback.onResult(result);
                }
            });
        }, "ProgressTask").start();
    }
}
