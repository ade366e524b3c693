/*
 * Rejects a repeat of the same key within the delay (1000 ms by default) of the last accepted
 * call. One shared key and timestamp serve every caller, so another key resets the window, and a
 * backward clock jump never throttles.
 */
package com.welrolin.screenrecorder.utils;

public class ThrottleUtils {

    private static long interval = 1000;
    private static int lastKey = -1;
    private static long lastTime;

    public static boolean shouldThrottle(int k) {
        return shouldThrottle(k, interval);
    }

    public static boolean shouldThrottle(int k, long delay) {

        long now = System.currentTimeMillis();
        long duration = now - lastTime;

        if (lastKey == k && lastTime > 0 && duration < delay && duration >= 0) {
            return true;
        }

        lastTime = now;
        lastKey = k;

        return false;
    }
}
