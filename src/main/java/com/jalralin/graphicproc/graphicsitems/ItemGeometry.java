/*
 * Geometry for hit testing and gestures: a point-in-quadrilateral test built from four edge side
 * checks, plus the rotation and the scale that relate two segments, each segment given as a float
 * array of two x,y pairs.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;


class ItemGeometry {


    /**
     * 判断点是否在四边形内部
     * @param points 一个矩形的4个点
     * @param posX x
     * @param posY y
     *
     */
    static boolean isPointInside(float[] points, float posX, float posY) {
        // Any NaN coordinate makes the point count as inside.
        if (GeometryUtils.hasNaN(points)) {
            return true;
        }

        PointF A =  new PointF(points[0], points[1]);
        PointF B =  new PointF(points[2], points[3]);
        PointF C =  new PointF(points[4], points[5]);
        PointF D =  new PointF(points[6], points[7]);
        PointF m =  new PointF(posX, posY);

        // m is inside only when it lies on the positive side of every edge A→B, B→C, C→D and D→A,
        // which needs the corners in one winding order. A mix of sides gives false, as does all
        // outside.
        boolean isIn1 = GeometryUtils.isPositiveDot(A, B, m);
        boolean isIn2 = GeometryUtils.isPositiveDot(B, C, m);
        boolean isIn3 = GeometryUtils.isPositiveDot(C, D, m);
        boolean isIn4 = GeometryUtils.isPositiveDot(D, A, m);

        boolean allInside = isIn1 && isIn2 && isIn3 && isIn4;
        boolean allOutSide = !isIn1 && !isIn2 && !isIn3 && !isIn4;
        if (allInside) {
            return true;
        }
        if (allOutSide) {
            return false;
        }

        return false;
    }

    static float getAngle(float[] x, float[] points) {
        PointF mA = new PointF(x[0], x[1]);
        PointF mB = new PointF(x[2], x[3]);
        PointF mC = new PointF(points[0], points[1]);
        PointF mD = new PointF(points[2], points[3]);
        float angle = com.jalralin.baseutils.utils.GeometryUtils.angleBetween(mA, mB, mC, mD);
        float dx = mD.x - mC.x;
        float dy = mD.y - mC.y;
        // When the second segment points upward (dy below zero, dx non-zero), the angle becomes
        // 360 minus itself, so 30 turns into 330. A dx of exactly zero leaves the angle as it is.
        if (dx < 0.0f && dy < 0.0f) {
            angle = 360.0f - angle;
        } else if (dx > 0.0f && dy < 0.0f) {
            angle = 360.0f - angle;
        }
        return angle;
    }

    /**
     * Ratio of the second segment's length to the first's, so lengths 10 and 20 give 2. A
     * zero-length first segment yields infinity or NaN by float division.
     */
    static float getScale(float[] x, float[] points) {
        return com.jalralin.baseutils.utils.GeometryUtils.distance(points[0], points[1], points[2], points[3])
                / com.jalralin.baseutils.utils.GeometryUtils.distance(x[0], x[1], x[2], x[3]);
    }
}
