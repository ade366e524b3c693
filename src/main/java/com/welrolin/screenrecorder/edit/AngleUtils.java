/*
 * Gives the angle in degrees, from -180 to 180, of the vector running from to back to from.
 */
package com.welrolin.screenrecorder.edit;

import android.graphics.PointF;

public class AngleUtils {
    public static float angleBetween(PointF from, PointF to) {
        return (float) Math.toDegrees(Math.atan2((double) (from.y - to.y),
                (double) (from.x - to.x)));
    }
}
