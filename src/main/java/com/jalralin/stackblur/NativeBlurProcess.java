/*
 * Native stack blur: loads the isblur library once per process and runs the blur as two passes of
 * tasks on BlurHelper's shared executor. Each pass builds one task per thread slot. All tasks
 * write into the same mutable copy of the source, which is returned.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class NativeBlurProcess implements BlurProcess {

    private static boolean sLoaded;

    static {
        // Any Throwable, such as UnsatisfiedLinkError for a missing library, leaves sLoaded false
        // so BlurHelper picks the Java process.
        try {
            System.loadLibrary("isblur");
            sLoaded = true;
        } catch (Throwable th) {
            sLoaded = false;
        }
    }

    public static boolean isLoaded() {
        return sLoaded;
    }

    @Override
    public Bitmap blur(Bitmap original, float radius) {

        // Native code writes in place, so it works on a mutable ARGB_8888 copy and the caller's
        // bitmap keeps its pixels.
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);

        List firstPassTasks = new ArrayList<>(BlurHelper.NUM_OF_BLUR_THREADS);
        List secondPassTasks = new ArrayList<>(BlurHelper.NUM_OF_BLUR_THREADS);
        for (int i = 0; i < BlurHelper.NUM_OF_BLUR_THREADS; ++i) {
            // The float radius is truncated, so 7.9 becomes 7; with one thread this builds one
            // task per pass, with index 0 and round 1.
            firstPassTasks.add(new BlurTask(bitmap, (int) radius, BlurHelper.NUM_OF_BLUR_THREADS, i, 1));
            secondPassTasks.add(new BlurTask(bitmap, (int) radius, BlurHelper.NUM_OF_BLUR_THREADS, i, 2));
        }

        // Every step 1 task finishes before any step 2 task runs
        try {
            BlurHelper.sExecutor.invokeAll(firstPassTasks);
        } catch (InterruptedException e) {
            // On interrupt the copy is returned as it is, possibly only partly blurred.
            return bitmap;
        }
        try {
            BlurHelper.sExecutor.invokeAll(secondPassTasks);
        } catch (InterruptedException e) {
            return bitmap;
        }
        return bitmap;
    }

    private static native void functionToBlur(Bitmap bitmapOut, int radius, int round, int threadIndex, int step);

    private static class BlurTask implements Callable {
        private final Bitmap mBitmap;
        private final int mRadius;
        private final int mRound;
        private final int mIndex;
        private final int mPass;

        @Override
        public Object call(){
            return runBlur();
        }

        public BlurTask(Bitmap bitmap, int radius, int round, int index, int pass) {
            mBitmap = bitmap;
            mRadius = radius;
            mRound = round;
            mIndex = index;
            mPass = pass;
        }

        public Void runBlur() {
            NativeBlurProcess.functionToBlur(mBitmap, mRadius, mRound, mIndex, mPass);
            return null;
        }
    }

}
