package com.jalralin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

/**
 * Utility class to detect devices with large memory (>3GB).
 * Caches the result after the first check.
 */
public class LargeMemoryChecker {
    /**
     * Null means not yet computed. The first caller on any thread stores the result, and a race
     * only repeats the same work.
     */
    private static Boolean cachedResult = null;

    /**
     * Check if the device has large memory (>3GB).
     * The result is cached after the first call.
     *
     * @return true on Android 8.0+ devices with more than 3GB memory, false otherwise
     */
    public static boolean isLargeMemory() {
        if (cachedResult == null) {
            // Only Android 8.0+ (API 26+) with >3GB memory qualifies as large memory
            cachedResult = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getTotalMemoryMb() > 3072;
        }
        return cachedResult;
    }

    /**
     * Get total device memory in megabytes.
     * Uses ActivityManager to query total memory.
     *
     * @return total memory in MB, or 1024 if unable to determine
     */
    private static int getTotalMemoryMb() {
        try {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) ScreenRecorderApp.getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(memInfo);
            // Bytes to MB; for example, 4294967296 bytes gives 4096.
            return (int) (memInfo.totalMem / 1024 / 1024);
        } catch (Exception e) {
            // If we can't determine memory, assume low memory
            return 1024;
        }
    }
}
