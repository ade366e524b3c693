package com.jalralin.baseutils.cache;

/**
 * One piece of work run off the calling thread on ThreadPools.taskExecutor.
 */
public abstract class BackgroundTask {

    protected abstract Object doInBackground(Object[] params);

    public void execute(final Object... params) {
        ThreadPools.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The result is not used, so a subclass must report its outcome itself.
                doInBackground(params);
            }
        });
    }
}
