/*
 * Static PointF geometry helpers: straight-line distance, a dot product taken from a shared start
 * point, a sign test on that product, and a NaN scan of point arrays.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;

public class GeometryUtils {

    public static double distance(PointF v1, PointF v2) {
        final float dx = v1.x - v2.x;
        final float dy = v1.y - v2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Computes AB·AC with a as the common origin; a=(0,0), b=(1,0), c=(2,1) gives 2*1 + 1*0 = 2.
     */
    public static double dotProduct(PointF a, PointF b, PointF c) {
        //AB(x1,y1), AC(x2,y2)
        return (c.x - a.x) * (b.x - a.x) + (c.y - a.y) * (b.y - a.y);
    }

    public static boolean isPositiveDot(PointF a, PointF b, PointF c) {
        double dotProduct = dotProduct(a, b, c);
        // short circuit on NaN and greater than zero
        return dotProduct > 0 || Double.isNaN(dotProduct);
    }

    public static boolean hasNaN(float[] pts) {
        for (int i = 0; i < pts.length; i++) {
            if (Float.isNaN(pts[i])) {
                return true;
            }
        }

        return false;
    }
}
