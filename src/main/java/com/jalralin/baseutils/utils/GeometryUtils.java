/*
 * Static plane-geometry helpers on PointF or float coordinates: a direction angle between two
 * points, a straight-line distance, a random integer in a range, and the angle between two line
 * segments. The methods share no state and can be called in any order.
 */
package com.jalralin.baseutils.utils;

import android.graphics.PointF;

import java.util.Random;

public class GeometryUtils {
    /**
     * 计算由两个坐标点形成的角度
     */
    public static float getAngle(PointF startPoint, PointF endPoint) {
        float x1 = startPoint.x;
        float y1 = startPoint.y;

        float x2 = endPoint.x;
        float y2 = endPoint.y;

        // Differences are start minus end, and their signs pick one of the quadrant branches
        // below.
        float diffX = x1 - x2;
        float diffY = y1 - y2;

        double section = Math.sqrt(diffX * diffX + diffY * diffY);
        double pi = 180 / Math.PI;
        // If both points are equal, section is 0 and sin becomes NaN; the clamps leave NaN as is,
        // so the method returns NaN.
        double sin = diffX / section;

        // Clamping keeps rounding from pushing the ratio past ±1, where asin would return NaN.
        sin = sin > 1 ? 1 : sin;
        sin = sin < -1 ? -1 : sin;
        double radian = Math.asin(sin);
        double angle = radian * pi;

        float resultAngle = 0;
        // Branches are tested in order, so a zero difference takes the first that matches. With
        // start (0,0): end (1,0) gives diffX -1, angle -90, the second branch, 90; end (0,1) gives
        // 360; end (-1,0) gives 270; end (0,-1) gives 180.
        if (diffX >= 0 && diffY <= 0) {

            // 2
            resultAngle = 360 - (float) angle;

        } else if (diffX <= 0 && diffY <= 0) {

            // 3
            resultAngle = -(float) angle;

        } else if (diffX <= 0 && diffY >= 0) {

            // 4
            resultAngle = (float) angle + 180;

        } else if (diffX >= 0 && diffY >= 0) {

            // 1
            resultAngle = (float) angle + 180;

        }

        return resultAngle;
    }

    /**
     * 两个坐标点之间的距离（直线距离）
     */
    public static float distance(float pointAX, float pointAY,
                                 float pointBX, float pointBY) {
        float diffX = pointAX - pointBX;
        float diffY = pointAY - pointBY;

        return (float) Math.sqrt(diffX * diffX + diffY * diffY);
    }

    /**
     * 返回一个随机整型数字
     */
    public static int randomInt(int i, int Max) {
        Random rand = new Random();
        // The result runs from i inclusive to Max exclusive, e.g. (3, 7) gives 3 to 6;
        // Random.nextInt throws IllegalArgumentException when Max is not greater than i.
        return rand.nextInt(Max - i) + i;
    }

    /**
     * 计算两条线之间的角
     *
     **/
    // This method returns the angle in degrees between two vectors
    public static float angleBetween(PointF stickStart, PointF stickEnd, PointF sidePoint1, PointF sidePoint2) {
        // Each segment becomes a direction vector, and acos of their normalised dot product gives
        // 0 to 180 degrees, e.g. (1,0) against (0,1) gives 90. A zero-length segment divides by
        // zero and yields NaN.
        PointF v1 = new PointF(stickEnd.x - stickStart.x, stickEnd.y - stickStart.y);
        PointF v2 = new PointF(sidePoint2.x - sidePoint1.x, sidePoint2.y - sidePoint1.y);
        // get the magnitudes
        float v1mag = v1.length();
        float v2mag = v2.length();
        // get the dot product
        float dot = v1.x * v2.x + v1.y * v2.y;
        // get the cosine of the angle between the two vectors
        float cosAngle = dot / (v1mag * v2mag);
        // get the angle in radians
        return (float) Math.toDegrees(Math.acos(cosAngle));
    }
}
