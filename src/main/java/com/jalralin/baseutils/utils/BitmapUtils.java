/*
 * Decodes bitmaps from the app's assets with BitmapFactory, stores a failure code in
 * DecodeErrorState.errorCode and logs the stack trace through Logger. The public decodeAsset
 * swallows every failure it handles and returns null. decodeAssetWithRetry calls the private
 * variant with rethrowOutOfMemory set, so an OutOfMemoryError reaches it, and it can double
 * options.inSampleSize and try again.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.DecodeErrorState;

public class BitmapUtils {
    public static Bitmap decodeAsset(Context context, String assetPath, BitmapFactory.Options options) {
        return decodeAsset(context, assetPath, options, false);
    }

    /**
     * The stream is also closed in the finally block, so it is released even when decoding throws.
     */
    private static Bitmap decodeAsset(Context context, String assetPath, BitmapFactory.Options options, boolean rethrowOutOfMemory) {
        InputStream input = null;
        try {
            input = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            return bitmap;
        } catch (OutOfMemoryError e) {
            Logger.log("AssetUtils", StackTraceUtils.getStackTraceString(e));
            // Each failure kind sets its own code: 777 for out of memory, 768 for a missing or
            // unreadable asset, 770 for a null pointer and 771 for a security error.
            DecodeErrorState.errorCode.set(777);
            e.printStackTrace();
            if (rethrowOutOfMemory) {
                throw e;
            }
        } catch (FileNotFoundException e) {
            Logger.log("AssetUtils", StackTraceUtils.getStackTraceString(e));
            DecodeErrorState.errorCode.set(768);
            e.printStackTrace();
        } catch (IOException e) {
            DecodeErrorState.errorCode.set(768);
            Logger.log("AssetUtils", StackTraceUtils.getStackTraceString(e));
            e.printStackTrace();
        } catch (NullPointerException e) {
            DecodeErrorState.errorCode.set(770);
            Logger.log("AssetUtils", StackTraceUtils.getStackTraceString(e));
            e.printStackTrace();
        } catch (SecurityException e) {
            DecodeErrorState.errorCode.set(771);
            Logger.log("AssetUtils", StackTraceUtils.getStackTraceString(e));
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    Logger.log("AssetUtils", StackTraceUtils.getStackTraceString(e));
                    e.printStackTrace();
                }
            }
        }

        // Reached after any caught failure other than a rethrown OutOfMemoryError.
        return null;
    }

    /**
     * 安全的解码方法
     *
     * @param safeCount 设置最大尝试次数，解码位图如果内存不足，会提高图片的inSampleSize,重新进行尝试。
     */
    public static Bitmap decodeAssetWithRetry(Context context, String assetPath, BitmapFactory.Options options, int safeCount) {
        // The caller's options object is changed in place, so a doubled inSampleSize is still set
        // after this returns. Trace with safeCount 2 and inSampleSize 1: the decode tries sizes 1,
        // 2 and 4; after the third failure safeCount is -1 and an OutOfMemoryError is thrown.
        Bitmap bitmap = null;
        while (true) {
            try {
                bitmap = BitmapUtils.decodeAsset(context, assetPath, options, true);
                if (bitmap == null) {
                    // Other decode failures are already turned into null by decodeAsset, so they
                    // end here without a retry.
                    return null;
                }
                break;
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
                options.inSampleSize *= 2;
                safeCount--;
            } catch (NullPointerException e) {
                e.printStackTrace();
                break;
            } catch (SecurityException e) {
                e.printStackTrace();
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            // Only the out-of-memory path gets this far, because every other branch returns or
            // breaks.
            if (bitmap != null || safeCount < 0) {
                if (bitmap == null) {
                    throw new OutOfMemoryError();
                }
                break;
            }
        }
        return bitmap;
    }
}
