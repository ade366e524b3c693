// Stand-in for the app's native pixel store (a JNI library that is not in the sources): keeps
// copies of bitmap pixels off the Java bitmap and writes them back on request. Here the copies
// live in Java arrays, keyed by a handle. copyToBitmap reads the current GL frame buffer.
// a(key) stands in for the shader texts the native library hands out by key: it answers every key
// with GPUImage's plain pass-through shaders (GPUImageFilter.NO_FILTER_VERTEX_SHADER /
// NO_FILTER_FRAGMENT_SHADER), so the filters build and run but draw their input unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class GPUImageNativeLibrary {

    private static final Map<Long, byte[]> STORE = new HashMap<>();
    private static long nextHandle = 1;

    /**
     * Copies the bitmap's pixels and returns a handle to the copy.
     */
    public static synchronized long copyBitmapData(Bitmap bitmap, int byteCount) {
        ByteBuffer buffer = ByteBuffer.allocate(byteCount);
        bitmap.copyPixelsToBuffer(buffer);
        long handle = nextHandle++;
        STORE.put(handle, buffer.array());
        return handle;
    }

    /**
     * Writes the stored copy back into the bitmap, which must have the size it was copied from.
     */
    public static synchronized void replaceBitmapData(Bitmap bitmap, long handle, int byteCount) {
        byte[] data = STORE.get(handle);
        if (data != null && data.length == byteCount) {
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
        }
    }

    public static synchronized void releaseBitmapData(long handle) {
        STORE.remove(handle);
    }

    /**
     * Reads the bound frame buffer from (x, y), as large as the bitmap, into the bitmap.
     */
    public static void copyToBitmap(int x, int y, Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4)
                .order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, bitmap.getWidth(), bitmap.getHeight(), GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }

    /**
     * The shader text for the key: a pass-through shader here (see the top comment).
     */
    public static String a(ShaderKey key) {
        return key.name().endsWith("VertexShader") ? GPUImageFilter.NO_FILTER_VERTEX_SHADER
                : GPUImageFilter.NO_FILTER_FRAGMENT_SHADER;
    }
}
