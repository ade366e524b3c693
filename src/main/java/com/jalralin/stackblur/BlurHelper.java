/*
 * Blurs a bitmap with the native stack blur when its library loaded and with the Java version
 * otherwise, switching to Java if the native process throws.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlurHelper {

    //How many threads will be created to blur the image
    static final int NUM_OF_BLUR_THREADS = 1;
    /**
     * Shared by every NativeBlurProcess call; its thread count equals the number of tasks built
     * for each pass.
     */
    static final ExecutorService sExecutor = Executors.newFixedThreadPool(NUM_OF_BLUR_THREADS);

    private static volatile boolean sNativeEnabled = true;

    private Bitmap mResult;
    private BlurProcess mProcess;

    private final Bitmap mSource;

    public BlurHelper(Bitmap source) {

        mSource = source;

        if (isNativeAvailable()) {
            mProcess = new NativeBlurProcess();
        } else {
            mProcess = new JavaBlurProcess();
        }

    }

    public Bitmap blur(int radius) {
        try {
            mResult = mProcess.blur(mSource, radius);
        } catch (Exception e) {

            e.printStackTrace();

            // The replacement stays in mProcess, so later calls on this helper go straight to the
            // Java version.
            if (mProcess instanceof NativeBlurProcess) {
                // Try pure java
                mProcess = new JavaBlurProcess();

                mResult = mProcess.blur(mSource, radius);
                return mResult;
            }
        }
        return mResult;
    }

    public static boolean isNativeAvailable() {
        return NativeBlurProcess.isLoaded();
    }
}
