package com.jalralin.baseutils.utils;

import android.graphics.Matrix;

public class MatrixUtils {
    /**
     * Returns true at the first NaN found.
     */
    private static boolean containsNaN(float[] values) {
        boolean valid = false;
        for (float value : values) {
            if (Float.isNaN(value)) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    private static boolean containsInfinite(float[] values) {
        boolean valid = false;
        for (float value : values) {
            if (Float.isInfinite(value)) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    /**
     * A null array counts as valid, so this returns false for it.
     */
    public static boolean hasInvalidValues(float[] values) {
        if (values == null) {
            return false;
        }
        return containsNaN(values) || containsInfinite(values);
    }

    public static boolean hasInvalidValues(Matrix matrix) {
        // Null and identity matrices are reported as valid without reading their values.
        if (matrix == null || matrix.isIdentity()) {
            return false;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        return containsNaN(values) || containsInfinite(values);
    }

    /**
     * Scale taken from the first column, sqrt(a² + c²); for a matrix scaled by 2 and rotated 90°,
     * values 0 and 2 give 2.
     */
    public static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.sqrt((float) Math.pow(values[0], 2) + (float) Math.pow(values[3], 2));
    }

    public static float[] getValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
