package com.jalralin.baseutils.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * What the device offers: processors, their top clock, memory and free storage blocks.
 */
public class DeviceInfoUtils {
    private static final String MAX_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    /**
     * Counts the processors the VM may use now, which can be fewer than the chip has.
     */
    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The highest clock of the first core in kHz, 0 when the system does not tell it.
     */
    public static int getCpuMaxFreq() {
        try (BufferedReader reader = new BufferedReader(new FileReader(MAX_FREQ_FILE))) {
            String line = reader.readLine();
            // An empty file or text that is not a number also yields 0, the same as a missing or
            // unreadable file.
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The device's RAM in bytes.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            // 0 stands for "unknown" when ActivityManager is unavailable.
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * Free blocks of the data partition.
     */
    public static long getBlockCount() {
        // Reads the partition that holds the app's private data, not external storage.
        return StorageUtils.getAvailableBlocks(new StatFs(Environment.getDataDirectory().getPath()));
    }
}
