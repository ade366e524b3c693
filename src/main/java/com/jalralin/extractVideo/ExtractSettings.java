/*
 * Chooses one of the THREAD_LOW, THREAD_MID or THREAD_HIGH values and a cache capacity from
 * measurements of the device. start11 stores the Context and starts a background thread that times
 * a sequential file write. getThreadCount combines that timing with the CPU count, the CPU maximum
 * frequency and memory figures that are refreshed at most every three seconds. computeCapacity
 * derives its number from the current Java heap size. One shared instance holds this state, so
 * start11 has to run before the other methods, which read the stored Context.
 */
package com.jalralin.extractVideo;

import android.app.ActivityManager;
import android.content.Context;

import com.jalralin.baseutils.PathProvider;
import com.jalralin.baseutils.utils.DeviceInfoUtils;
import com.jalralin.baseutils.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks the extraction thread level and cache capacity from the device's capabilities.
 */
public class ExtractSettings {

    /**
     * getThreadCount returns one of these three levels; the values are public and static, so any
     * code can change them.
     */
    public static int THREAD_LOW = 60;
    public static int THREAD_MID = 70;
    public static int THREAD_HIGH = 90;
    private static ExtractSettings instance;

    private static long BILLION = 1000000000;
    private static long MILLION = 1000000;

    /**
     * Equals 1,200,000; getThreadCount compares it directly with the value
     * DeviceInfoUtils.getCpuMaxFreq returns.
     */
    private static long MIN_CPU_FREQ = (long) (MILLION * 1.2);

    private static long MIN_CPU_COUNT = 4;

    /**
     * Read once, when the class loads, and never refreshed afterwards.
     */
    private static int cpuCount = DeviceInfoUtils.getCpuCount();

    private static int cpuMaxFreq = DeviceInfoUtils.getCpuMaxFreq();

    //只针对顺序读写的
    private static long MAX_WRITE_MS = 1250;

    private Context context;

    private ExtractSettings() {}

    /**
     * Creates the instance on first use; the second null check stops two threads that passed the
     * first check from both creating one.
     */
    public static ExtractSettings getInstance() {
        if (instance == null) {
            synchronized (ExtractMpegFrames.class) {
                if (instance == null) {
                    instance = new ExtractSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Set by start11 and cleared in the finally block of the write test, so a call made while a
     * test is running starts no second thread.
     */
    private volatile boolean testRunning = false;

    private long memBandwidth = 0;

    private long totalMemory = 0;

    private long lastRefreshTime = 0;

    /**
     * Stays 0 until a write test finishes, so until then the THREAD_MID write-time condition
     * always holds.
     */
    private long writeDurationMs;

    /**
     * Stores the Context that refreshMemoryInfo and computeCapacity use. It starts a new write
     * test only when none is running.
     */
    public void start11(Context context) {
        this.context = context;
        if (!testRunning) {
            new Thread(speedTestTask).start();
        }
        testRunning = true;
    }

    private void refreshMemoryInfo() {
        long curTime = System.currentTimeMillis();
        // lastRefreshTime starts at 0, so the first call always reads the values; later calls
        // within 3000 ms reuse them.
        if (curTime - lastRefreshTime > 3000) {
            totalMemory = DeviceInfoUtils.getTotalMemory(context);
            memBandwidth = DeviceInfoUtils.getBlockCount() * 4096L;
            lastRefreshTime = curTime;
        }
    }

    public int getThreadCount() {
        refreshMemoryInfo();
        // HIGH is tested first, so a device with more than 10^9 bytes of total memory, at least 4
        // CPUs and a frequency above MIN_CPU_FREQ gets 90 whatever its write speed.
        if (totalMemory > BILLION && cpuCount >= MIN_CPU_COUNT && cpuMaxFreq > MIN_CPU_FREQ) {
            return THREAD_HIGH;
        }
        if (memBandwidth > BILLION && writeDurationMs <= MAX_WRITE_MS) {
            return THREAD_MID;
        }
        return THREAD_LOW;
    }

    // Times a 50 MB sequential write to a temporary file.
    private Runnable speedTestTask = new Runnable() {
        @Override
        public void run() {
            // The file is created in the PathProvider directory and deleted in the finally block,
            // whether the test succeeds or fails.
            String tempFile = PathProvider.getInstance().getDirectory(context) + File.separator + ".distTest.temp";
            File distFile = new File(tempFile);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(distFile);

                byte[] buffer = new byte[64 * 1024];
                // 50 MB written in 64 KB chunks is exactly 800 writes; the timing covers only the
                // loop, not opening or closing the file.
                long size = 50 * 1024 * 1024;
                long writeBytes = 0;

                long start = System.currentTimeMillis();
                while (writeBytes < size) {
                    fileOutputStream.write(buffer);
                    writeBytes += buffer.length;
                }

                long end = System.currentTimeMillis();

                // On an exception this line is skipped, so writeDurationMs keeps its previous
                // value.
                writeDurationMs = end - start;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (distFile.exists()) {
                    distFile.delete();
                }
                testRunning = false;
            }
        }
    };

    public int computeCapacity() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        // Half of the heap currently reserved by the runtime, in MB; for example, a 96 MB heap
        // gives 48. A heap under 2 MB yields 0, which the next check replaces with 5. maxMemory
        // and availMem are only logged.
        long capacity = totalMemory / 1024 / 1024 / 2;
        if (capacity == 0) {
            capacity = 5;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(outInfo);
        Logger.i("ThreadDispatchStrategy",
            "maxMemory = " + maxMemory / 1024 / 1024 + ", totalMemory = " + totalMemory / 1024 / 1024 +
                ", info.availMem = " + outInfo.availMem / 1024 / 1024 + ", capacity = " + capacity);
        return (int) capacity;
    }
}
