package com.jalralin.baseutils.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * How big caches may grow on this device.
 */
public class CacheSizeUtils {

    /**
     * Free blocks of the data partition, as DeviceInfoUtils counts them.
     */
    public static long getAvailableBlocks() {
        return DeviceInfoUtils.getBlockCount();
    }

    /**
     * An eighth of the heap an app may use on this device, in bytes.
     */
    public static long getMemoryCacheSize(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager, the VM's own heap limit in MB stands in for the memory
        // class.
        int memoryClassMb = manager != null ? manager.getMemoryClass() : (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
        // The 1024L factors keep the product in long. A memory class of 192 gives 192 * 1024 *
        // 1024 / 8 = 25165824 bytes, 24 MB.
        return memoryClassMb * 1024L * 1024L / 8;
    }
}
