/*
 * Wraps one Bitmap and, in native mode, keeps up to two native copies of its pixel data through
 * GPUImageNativeLibrary. setBitmap makes a source copy, and setBitmapWithSize makes a filtered
 * copy. getBitmap and getSecondaryBitmap copy the requested data back into the same Bitmap object.
 * currentHandle records which copy the Bitmap holds, so repeated calls skip the copy. setBitmap
 * must run before setBitmapWithSize, because the filtered image is checked against the size
 * recorded there. Every handle change holds a lock on the class itself, which all instances share.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class NativeBitmap {
    private Bitmap bitmap;
    /**
     * -1 means there is no native copy. Any other value is a handle from copyBitmapData that must
     * later go to releaseBitmapData.
     */
    private long firstHandle = -1L;
    private long secondHandle = -1L;
    /**
     * Set this before setBitmap. While it is false, no native copy is made and both getters just
     * return the bitmap.
     */
    private boolean nativeEnabled = false;
    private long currentHandle = -1L;
    private Point sourceSize;
    private Point filteredSize;

    public void setNativeEnabled(boolean nativeEnabled) {
        this.nativeEnabled = nativeEnabled;
    }

    /**
     * Checks again under the lock before copying. Both getters return the same Bitmap object, so a
     * caller holding it sees its pixels change after a later getSecondaryBitmap call.
     */
    public Bitmap getBitmap() {
        if (nativeEnabled && firstHandle != -1L && currentHandle != firstHandle) {
            synchronized (NativeBitmap.class) {
                if (firstHandle != -1L && currentHandle != firstHandle) {
                    GPUImageNativeLibrary.replaceBitmapData(bitmap, firstHandle, bitmap.getByteCount());
                    currentHandle = firstHandle;
                }
            }
        }
        return bitmap;
    }

    public Bitmap getSecondaryBitmap() {
        if (nativeEnabled && secondHandle != -1L && currentHandle != secondHandle) {
            synchronized (NativeBitmap.class) {
                if (secondHandle != -1L && currentHandle != secondHandle) {
                    GPUImageNativeLibrary.replaceBitmapData(bitmap, secondHandle, bitmap.getByteCount());
                    currentHandle = secondHandle;
                }
            }
        }
        return bitmap;
    }

    public Bitmap getBitmapForState(boolean firstState) {
        if (firstState) {
            return getBitmap();
        }
        return getSecondaryBitmap();
    }

    /**
     * The old bitmap is recycled unless the same object is passed again. In native mode, a
     * non-ARGB_8888 input is replaced by an ARGB_8888 copy and the input is recycled. Its size
     * becomes the reference for setBitmapWithSize. Both native copies are dropped before the new
     * source copy is taken, so any earlier filtered copy is discarded.
     */
    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap != bitmap) {
            ImageUtils.recycleBitmap(this.bitmap);
        }

        if (nativeEnabled) {
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                bitmap = convertToArgb(bitmap);
            }

            sourceSize = new Point(bitmap.getWidth(), bitmap.getHeight());
            synchronized (NativeBitmap.class) {
                if (firstHandle != -1L) {
                    GPUImageNativeLibrary.releaseBitmapData(firstHandle);
                }
                if (secondHandle != -1L) {
                    GPUImageNativeLibrary.releaseBitmapData(secondHandle);
                    secondHandle = -1L;
                }

                this.firstHandle = GPUImageNativeLibrary.copyBitmapData(bitmap, bitmap.getByteCount());
                this.currentHandle = firstHandle;
            }
        }

        this.bitmap = bitmap;
    }

    /**
     * Redraws into a new ARGB_8888 bitmap of the same size and recycles the original, so the
     * caller's bitmap can no longer be used.
     */
    private Bitmap convertToArgb(Bitmap original) {
        Bitmap argb8888 = Bitmap.createBitmap(original.getWidth(), original.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(argb8888);
        canvas.drawBitmap(original, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        original.recycle();
        return argb8888;
    }

    /**
     * Bitmaps that fail ImageUtils.isBitmapValid are ignored. In native mode, an analytics event
     * and an IllegalStateException also follow if setBitmap never recorded a source size.
     */
    public void setBitmapWithSize(Context context, Bitmap bitmap) {
        if (!ImageUtils.isBitmapValid(bitmap)) {
            return;
        }
        if (this.bitmap != bitmap) {
            ImageUtils.recycleBitmap(this.bitmap);
        }
        this.bitmap = bitmap;

        if (nativeEnabled) {
            this.filteredSize = new Point(bitmap.getWidth(), bitmap.getHeight());
            // The filtered bitmap must keep the size of the source bitmap
            if (sourceSize == null || sourceSize.x != filteredSize.x || sourceSize.y != filteredSize.y) {
                Analytics.logEvent(context, "NativeBitmap", "WrongFiltedSize", buildSizeKey());
                throw new IllegalStateException("mFilteredSize is not right");
            }

            synchronized (NativeBitmap.class) {
                if (secondHandle != -1L) {
                    GPUImageNativeLibrary.releaseBitmapData(secondHandle);
                }
                this.secondHandle = GPUImageNativeLibrary.copyBitmapData(bitmap, bitmap.getByteCount());
                this.currentHandle = secondHandle;
            }
        }
    }

    /**
     * Writes the source size, then the filtered size, e.g. "1080x720_1080x720". A missing size is
     * written as "0x0_".
     */
    private String buildSizeKey() {
        StringBuilder builder = new StringBuilder();
        if (sourceSize == null) {
            builder.append("0x0_");
        } else {
            builder.append(sourceSize.x);
            builder.append("x");
            builder.append(sourceSize.y);
            builder.append("_");
        }
        if (filteredSize == null) {
            builder.append("0x0_");
        } else {
            builder.append(filteredSize.x);
            builder.append("x");
            builder.append(filteredSize.y);
        }
        return builder.toString();
    }

    /**
     * Frees the native copies before the Java bitmap.
     */
    public void recycle() {
        Logger.log("NativeBitmap", "recycle");
        releaseNativeHandles();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private void releaseNativeHandles() {
        synchronized (NativeBitmap.class) {
            if (firstHandle != -1L) {
                GPUImageNativeLibrary.releaseBitmapData(firstHandle);
                firstHandle = -1L;
            }
            if (secondHandle != -1L) {
                GPUImageNativeLibrary.releaseBitmapData(secondHandle);
                secondHandle = -1L;
            }
        }
    }

    /**
     * Reads the held bitmap, so a bitmap must be set and not cleared by recycle.
     */
    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
