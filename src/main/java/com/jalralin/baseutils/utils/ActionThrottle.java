/*
 * Limits how often an action tagged by a string may run: a call passes when the tag has never
 * passed, or when at least the interval in milliseconds of elapsed realtime has gone by since its
 * last pass, and each pass stores the new time in a static map shared by all callers.
 */
package com.jalralin.baseutils.utils;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

public class ActionThrottle {

    private static ConcurrentHashMap<String, Long> lastTimes = new ConcurrentHashMap<>();

    public static boolean tryAcquireDefault(String tag) {
        // Uses the interval held by the ThrottleConfig singleton, 250 ms as shown.
        return tryAcquire(tag, ThrottleConfig.getInstance().getThrottleInterval());
    }

    public static boolean tryAcquire(String tag, int interval) {
        Long now = SystemClock.elapsedRealtime();
        Long lastTime = lastTimes.get(tag);
        // A stored time of -1 blocks the tag permanently.
        boolean pass
                = lastTime == null || (lastTime != -1 && now - lastTime >= interval);
        // With 250 ms, passes at 1000 and 1250 go through, but a call at 1200 is refused and does
        // not reset the timer.
        if (pass) {
            lastTimes.put(tag, now);
        }
        return pass;
    }

}
