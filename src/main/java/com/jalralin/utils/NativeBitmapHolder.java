/*
 * Frees the native bitmap data that nativePtr points to, through GPUImage's native library.
 */
package com.jalralin.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class NativeBitmapHolder {
    private long nativePtr;

    public void release() {
        GPUImageNativeLibrary.releaseBitmapData(nativePtr);
    }
}
