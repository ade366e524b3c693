/*
 * Parcelable four-cornered shape holding its corners and center as interleaved x,y pairs. The
 * getters read indices 0 to 9 of yValues into PointF objects that are reused, and width and height
 * are the distances from left-top to right-top and from right-top to right-bottom. Both arrays are
 * parceled and cloned.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class GraphicsRectF implements Parcelable {
    private float[] xValues;
    private float[] yValues;

    private PointF tempPoint1;
    private PointF tempPoint2;
    private PointF tempPoint3;
    private PointF tempPoint4;
    private PointF tempPoint5;
    private PointF leftTopPoint;
    private PointF rightTopPoint;
    private PointF rightBottomPoint;
    private PointF leftBottomPoint;
    private PointF centerPoint;

    public GraphicsRectF() {
        xValues = new float[10];
        yValues = new float[10];
        tempPoint1 = new PointF();
        tempPoint2 = new PointF();
        tempPoint3 = new PointF();
        tempPoint4 = new PointF();
        tempPoint5 = new PointF();
        leftTopPoint = new PointF();
        rightTopPoint = new PointF();
        rightBottomPoint = new PointF();
        leftBottomPoint = new PointF();
        centerPoint = new PointF();
        clear(0);
    }

    public PointF getLeftTop() {
        // Returns the same PointF on every call, so a caller that needs two values at once must
        // copy the first.
        leftTopPoint.set(yValues[0], yValues[1]);
        return leftTopPoint;
    }

    public PointF getRightTop() {
        rightTopPoint.set(yValues[2], yValues[3]);
        return rightTopPoint;
    }

    public PointF getRightBottom() {
        rightBottomPoint.set(yValues[4], yValues[5]);
        return rightBottomPoint;
    }

    public PointF getLeftBottom() {
        leftBottomPoint.set(yValues[6], yValues[7]);
        return leftBottomPoint;
    }

    public PointF getCenter() {
        centerPoint.set(yValues[8], yValues[9]);
        return centerPoint;
    }

    public double getWidth() {
        // Distance rather than an axis span, so a rotated shape still reports its side length.
        return GeometryUtils.distance(getLeftTop(), getRightTop());
    }

    public double getHeight() {
        return GeometryUtils.distance(getRightTop(), getRightBottom());
    }

    public void clear(float value) {
        // Fills all ten slots of both arrays; the constructor uses 0.
        Arrays.fill(xValues, value);
        Arrays.fill(yValues, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // xValues is written before yValues, and readFromParcel reads them back in that order.
        dest.writeFloatArray(xValues);
        dest.writeFloatArray(yValues);
    }

    @Override
    protected Object clone() {
        GraphicsRectF clipRectF = new GraphicsRectF();
        // Only the two arrays are copied; the PointF fields of the clone are new instances of its
        // own.
        clipRectF.xValues = xValues.clone();
        clipRectF.yValues = yValues.clone();

        return clipRectF;
    }

    public static final Creator<GraphicsRectF> CREATOR = new Creator() {
        @Override
        public GraphicsRectF createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public GraphicsRectF[] newArray(int size) {
            return newArrayOf(size);
        }

        public GraphicsRectF readFromParcel(Parcel parcel) {
            GraphicsRectF clipRectF = new GraphicsRectF();
            // readFloatArray fills the existing 10-element arrays and throws when the parceled
            // length differs.
            parcel.readFloatArray(clipRectF.xValues);
            parcel.readFloatArray(clipRectF.yValues);
            return clipRectF;
        }

        public GraphicsRectF[] newArrayOf(int size) {
            return new GraphicsRectF[size];
        }
    };

    @Override
    public String toString() {
        // Each getter call here refills a shared point, and width and height are recomputed from
        // the corners.
        return " [LT = "
                + getLeftTop().x + " : " +  getLeftTop().y
                + "] [RT ="
                + getRightTop().x + " : " + getRightTop().y
                + "] [LB = "
                + getLeftBottom().x + " : " + getLeftBottom().y
                + "] [RB = "
                + getRightBottom().x + " : " + getRightBottom().y
                + "] [Center ="
                + getCenter().x + " : " + getCenter().y
                + "] [Width = "
                + getWidth() + " Height = "
                + getHeight() + "]";
    }
}
