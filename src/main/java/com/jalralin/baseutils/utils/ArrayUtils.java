/*
 * Copies a float array into a new array of the same length; null input gives null.
 */
package com.jalralin.baseutils.utils;

public class ArrayUtils {
    public static float[] copyFloatArray(float[] src) {
        float[] result = null;
        if (src != null) {
            result = new float[src.length];
            System.arraycopy(src, 0, result, 0, result.length);
        }
        return result;
    }
}
