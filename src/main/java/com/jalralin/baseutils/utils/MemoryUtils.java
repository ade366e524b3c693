/*
 * Reports the current Java heap figures from Runtime in megabytes, bytes / 1024 / 1024, and logs
 * them together.
 */
package com.jalralin.baseutils.utils;

public class MemoryUtils {

    public static float getTotalMemory() {
        return ((float) Runtime.getRuntime().totalMemory() / 1024f / 1024f);
    }

    public static float getFreeMemory() {
        return ((float) Runtime.getRuntime().freeMemory() / 1024f / 1024f);
    }

    public static float getMaxMemory() {
        return ((float) Runtime.getRuntime().maxMemory() / 1024f / 1024f);
    }

    public static void logMemory(String info) {
        Logger.d("", info + " MaxMemory:" + getMaxMemory() + ",TotalMemory:" + getTotalMemory() + ",FreeMemory:" + getFreeMemory());
    }

    /**
     * Room the heap could still use: growth left up to max plus the free part of the current heap;
     * max 256, total 100, free 20 gives 176.
     */
    public static float getAvailableMemory() {
        return ((float) (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory()) / 1024f / 1024f);
    }
}
