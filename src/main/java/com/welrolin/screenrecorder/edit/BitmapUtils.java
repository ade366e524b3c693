/*
 * Decodes bitmaps from resource ids or content Uris through the content resolver. When decoding
 * runs out of memory it retries at lower resolution. Read and permission errors are logged and
 * turned into null results. Small helpers recycle bitmaps and test whether one is still usable.
 */
package com.welrolin.screenrecorder.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private static float defaultScale = 0.5f;

    /**
     * Defaults to ARGB_8888 and turns off density scaling, so the bitmap keeps the resource's
     * pixel size. Up to three decode attempts are allowed.
     */
    public static Bitmap decodeResource(Context context, int resourceId, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        options.inPreferredConfig = config;
        options.inDither = false;
        options.inScaled = false;
        return decodeUriWithRetry(context, AppUtils.resourceToUri(context, resourceId), options, 2);
    }

    /**
     * Mutates the caller's options. Each OutOfMemoryError doubles inSampleSize, where 0 or 1
     * becomes 2, then 4. With retryCount 2 the attempts run with retries 2, 1 and 0, three tries
     * in all, before null is returned. Any null decode or other exception returns null at once
     * without a retry.
     */
    public static Bitmap decodeUriWithRetry(Context context, Uri uri, BitmapFactory.Options options, int retryCount) {
        int retries = retryCount;
        Bitmap result = null;
        do {
            try {
                result = decodeUri(context, uri, options);
                if (result == null) {
                    return null;
                }
            } catch (OutOfMemoryError err) {
                System.gc();
                err.printStackTrace();
                // retry with half the resolution
                options.inSampleSize = Math.max(options.inSampleSize, 1) << 1;
                retries--;
            } catch (NullPointerException err2) {
                err2.printStackTrace();
                return null;
            } catch (SecurityException err3) {
                err3.printStackTrace();
                return null;
            } catch (Exception err4) {
                err4.printStackTrace();
                return null;
            }
        } while (result == null && retries >= 0);
        return result;
    }

    /**
     * Returns null when the Uri can't be opened or read. The stream is closed after decoding and
     * again in finally, and any error from that second close is only logged.
     */
    public static Bitmap decodeUri(Context context, Uri fileUri, BitmapFactory.Options defaultOptions) {
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(fileUri);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, defaultOptions);
            is.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            Log.e("ImageUtils", AppUtils.stackTraceOf(e));
            e.printStackTrace();
        } catch (IOException e2) {
            Log.e("ImageUtils", AppUtils.stackTraceOf(e2));
            e2.printStackTrace();
        } catch (NullPointerException err) {
            Log.e("ImageUtils", AppUtils.stackTraceOf(err));
            err.printStackTrace();
        } catch (SecurityException e3) {
            Log.e("ImageUtils", AppUtils.stackTraceOf(e3));
            e3.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception err2) {
                    Log.e("ImageUtils", AppUtils.stackTraceOf(err2));
                    err2.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns true only if this call did the recycling; null or already-recycled bitmaps give
     * false.
     */
    public static boolean recycle(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        bitmap.recycle();
        return bitmap.isRecycled();
    }

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }
}
