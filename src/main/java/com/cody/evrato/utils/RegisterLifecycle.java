/*
 * AppForeBackStatusCallback counts the app's screens and runs the shared static callbacks:
 * firstCallback when started screens rise from 0, secondCallback when they fall back to 0,
 * thirdCallback when the last created screen is destroyed. Each callback is read when its event
 * fires, so it can be set or replaced after registration; a null one is skipped.
 */
package com.cody.evrato.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Runs the start-up's callbacks when the app comes to the foreground, goes to the background, or closes its last screen. */
public class RegisterLifecycle {
    public static boolean registered;
    public static Runnable firstCallback;
    public static Runnable secondCallback;
    public static Runnable thirdCallback;

    public static class AppForeBackStatusCallback implements Application.ActivityLifecycleCallbacks {
        /**
         * Screens between onActivityStarted and onActivityStopped; moving from one screen to
         * another starts the new one before stopping the old, so the count stays above 0 and
         * neither callback fires.
         */
        private int started;
        /**
         * Screens created and not yet destroyed; reaching 0 means the last one has closed.
         */
        private int created;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            created++;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment compares the old count, so only the step from 0 to 1 runs
            // firstCallback.
            if (started++ == 0) {
                run(firstCallback);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--started == 0) {
                run(secondCallback);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (--created == 0) {
                run(thirdCallback);
            }
        }

        private static void run(Runnable callback) {
            if (callback != null) {
                callback.run();
            }
        }
    }
}
