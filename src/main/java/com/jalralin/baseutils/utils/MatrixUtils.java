/*
 * Two groups of helpers: validity and scale checks on 3x3 android.graphics.Matrix values or raw
 * float arrays, and 4x4 float[16] transforms in android.opengl.Matrix layout. scale, translate and
 * rotate build a fresh operation matrix and left-multiply it into the caller's buffer in place, so
 * each call acts after the transforms already there; transformPoint and transformVertices then map
 * 2D points through such a buffer.
 */
package com.jalralin.baseutils.utils;

import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

public class MatrixUtils {
    /**
     * Returns true at the first NaN; the local named valid is set when an invalid value is found.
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
     * A null array reports no invalid values.
     */
    public static boolean hasInvalidValues(float[] values) {
        if (values == null) {
            return false;
        }
        return containsNaN(values) || containsInfinite(values);
    }

    public static boolean hasInvalidValues(android.graphics.Matrix matrix) {
        // An identity matrix has only finite entries, so it is skipped without reading values.
        if (matrix == null || matrix.isIdentity()) {
            return false;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        return containsNaN(values) || containsInfinite(values);
    }

    /**
     * Length of the image of the x axis: values[0] and values[3] are the scale-x and skew-y
     * entries, so a scale of 2 rotated 90 degrees gives sqrt(0² + 2²) = 2.
     */
    public static float getScale(android.graphics.Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.sqrt((float) Math.pow(values[0], 2) + (float) Math.pow(values[3], 2));
    }

    public static float[] getValues(android.graphics.Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * Shared 4x4 identity filled once by the static block; a caller writing into it changes it for
     * every user.
     */
    public static float[] identityMatrix = new float[16];

    static {
        Matrix.setIdentityM(identityMatrix, 0);
    }

    /**
     * Computes S × M and copies it back, so the scale acts on coordinates M has already
     * transformed. The buffer must have exactly 16 elements: fewer fail inside multiplyMM, more
     * fail in the arraycopy from the 16-element helper.
     */
    public static void scale(float[] transformMatrixBuffer, float scaleX, float scaleY, float scaleZ) {
        float[] temp = new float[16];
        float[] helper = new float[16];
        Matrix.setIdentityM(temp, 0);
        Matrix.scaleM(temp, 0, scaleX, scaleY, scaleZ);
        Matrix.multiplyMM(helper, 0, temp, 0, transformMatrixBuffer, 0);
        System.arraycopy(helper, 0, transformMatrixBuffer, 0, transformMatrixBuffer.length);
    }

    /**
     * Same pattern as scale with a translation, T × M; on an identity buffer an offset of (0.5, 0,
     * 0) moves x = 0 to 0.5.
     */
    public static void translate(float[] transformMatrixBuffer, float offsetX, float offsetY, float offsetZ) {
        float[] temp = new float[16];
        float[] helper = new float[16];
        Matrix.setIdentityM(temp, 0);
        Matrix.translateM(temp, 0, offsetX, offsetY, offsetZ);
        Matrix.multiplyMM(helper, 0, temp, 0, transformMatrixBuffer, 0);
        System.arraycopy(helper, 0, transformMatrixBuffer, 0, transformMatrixBuffer.length);
    }

    /**
     * Same pattern with a rotation of rotateAngle degrees about the axis (x, y, z).
     */
    public static void rotate(float[] transformMatrixBuffer, float rotateAngle, float x, float y, float z) {
        float[] temp = new float[16];
        float[] helper = new float[16];
        Matrix.setIdentityM(temp, 0);
        Matrix.rotateM(temp, 0, rotateAngle, x, y, z);
        Matrix.multiplyMM(helper, 0, temp, 0, transformMatrixBuffer, 0);
        System.arraycopy(helper, 0, transformMatrixBuffer, 0, transformMatrixBuffer.length);
    }

    /**
     * Treats v as the point (x, y, 0, 1) and keeps only x and y of the product, with no divide by
     * w, so it suits affine transforms; result needs at least two slots.
     */
    public static void transformPoint(float[] transformMatrixBuffer, float[] v, float[] result) {
        float[] R = new float[0x4];
        float[] V = new float[0x4];

        V[0] = v[0];
        V[1] = v[1];
        V[2] = 0;
        V[3] = 1;

        Matrix.multiplyMV(R, 0, transformMatrixBuffer, 0, V, 0);

        result[0] = R[0];
        result[1] = R[1];
    }

    /**
     * A null list stands for the four corners of the -1..1 square in the order top-left,
     * top-right, bottom-left, bottom-right. Vertex i lands in out[2i] and out[2i+1], so the third
     * corner fills indices 4 and 5; out holds four vertices, so a longer list overflows and a
     * shorter one leaves zeros.
     */
    public static float[] transformVertices(@Nullable List<float[]> vertices, @NonNull float[] matrix) {
        float[] transformBuffer = new float[2];
        float[] out = new float[8];

        if (null == vertices) {
            vertices = Arrays.asList(
                    new float[]{-1.0f, 1.0f},
                    new float[]{1.0f, 1.0f},
                    new float[]{-1.0f, -1.0f},
                    new float[]{1.0f, -1.0f});
        }
        for (int i = 0; i < vertices.size(); i++) {
            transformPoint(matrix, vertices.get(i), transformBuffer);

            // 填充x,y到返回的数组中
            out[i << 1] = transformBuffer[0];
            out[(i << 1) + 1] = transformBuffer[1];
        }

        return out;
    }

    public static void setIdentity(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
    }
}
