/*
 * Holds one cell outline as polygon vertices in percent and builds ShapePath outlines from them by
 * scaling each vertex and insetting the result. ratioX and ratioY act as the default scale, and
 * ratioWidth and ratioHeight as the inset amounts; other methods reuse the insets with a scale of
 * their own. Gson stores the fields under short keys, but the shape is transient. getPath and
 * getShapeBounds rebuild a missing shape; contains and getSegments do not, and report false or
 * null until it exists.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnchorPoint;
import unnamed.ShapePath;

public class VideoPathInfo {

    /**
     * Bounds of the raw percent vertices, not of the scaled shape.
     */
    @SerializedName("VP_1")
    private RectF bounds;
    @SerializedName("VP_2")
    private float ratioX;
    @SerializedName("VP_3")
    private float ratioY;
    @SerializedName("VP_4")
    private float ratioWidth;
    @SerializedName("VP_5")
    private float ratioHeight;
    /**
     * True when the last built shape is not degenerate; set only by the constructor and
     * setVertices.
     */
    @SerializedName("VP_6")
    private boolean valid;

    /**
     * Not serialized, so after restoring from JSON it is rebuilt on first use.
     */
    private transient ShapePath shape;

    /**
     * Stored as given by setTransformedVertices; nothing here derives it from the vertices.
     */
    @SerializedName("VP_7")
    private List<PointF> transformedVertices = new ArrayList<>();
    @SerializedName("VP_8")
    private List<PointF> vertices = new ArrayList<>();

    /**
     * padX and padY become the default scale, and padW and padH the insets, passed to buildShape.
     */
    public VideoPathInfo(List<PointF> points, float padX, float padY, float padW, float padH) {
        vertices.clear();
        vertices.addAll(points);
        this.ratioX = padX;
        this.ratioY = padY;
        this.ratioWidth = padW;
        this.ratioHeight = padH;
        this.bounds = buildBounds();

        shape = buildShape(this.ratioX, this.ratioY, this.ratioWidth, this.ratioHeight);
        valid = !shape.isDegenerate();
    }

    //bounds
    private RectF buildBounds() {
        Path path = new Path();
        RectF rectF = new RectF();

        for (int i = 0; i < vertices.size(); i++) {
            PointF p = vertices.get(i);

            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        path.close();
        path.computeBounds(rectF, true);

        return rectF;
    }

    /**
     * Builds a new shape on each call without touching the stored one.
     */
    RectF getScaledBounds(float scaleX, float scaleY) {
        ShapePath shape = buildShape(scaleX, scaleY, ratioWidth, ratioHeight);
        return shape.getBounds();
    }

    ShapePath createScaledShape(float scaleX, float scaleY) {
        return buildShape(scaleX, scaleY, ratioWidth, ratioHeight);
    }

    /**
     * Each vertex maps from percent, e.g. xScale 1000 and v.x 25 give x 250. The first inset is
     * paddingX percent of the smaller scale, e.g. scales 1000 and 800 with paddingX 2 give 16. The
     * second is paddingY times half the smaller side of the shape bounds, e.g. 400 x 300 with
     * paddingY 0.1 gives 15.
     */
    private ShapePath buildShape(float xScale, float yScale, float paddingX, float paddingY) {
        ShapePath shape = new ShapePath(xScale, yScale);

        for (int i = 0; i < vertices.size(); ++i) {
            PointF v = vertices.get(i);
            PointF p = new PointF(xScale * v.x / 100f, yScale * v.y / 100f);
            shape.addPoint(p);
        }

        shape.close();

        float xPadding = Math.min(xScale * paddingX / 100f, paddingX * yScale / 100f);

        RectF sb = shape.getBounds();
        shape.applyInset(xPadding, paddingY * Math.min(sb.width(), sb.height()) / 2f);

        return shape;
    }

    public RectF getShapeBounds() {
        return getOrBuildShape().getBounds();
    }

    public Path getPath() {
        return getOrBuildShape();
    }

    private ShapePath getOrBuildShape() {
        if (shape == null) shape = buildShape(ratioX, ratioY, ratioWidth, ratioHeight);
        return shape;
    }

    /**
     * Unlike getPath, this does not rebuild a missing shape.
     */
    public boolean contains(PointF pointF) {
        return shape != null && shape.contains(pointF);
    }

    /**
     * Returns the live list; editing it does not update bounds, shape or valid, whereas
     * setVertices does.
     */
    public List<PointF> getVertices() {
        return vertices;
    }

    /**
     * Moves the outline to new vertices (in percent) and rebuilds its shape at the same scale.
     */
    public void setVertices(List<PointF> points) {
        vertices.clear();
        vertices.addAll(points);
        // Bounds, shape and valid are recomputed from the new vertices using the stored ratios.
        bounds = buildBounds();
        shape = buildShape(ratioX, ratioY, ratioWidth, ratioHeight);
        valid = !shape.isDegenerate();
    }

    public List<PointF> getTransformedVertices() {
        return transformedVertices;
    }

    /**
     * Copies the elements into the existing list; the PointF objects themselves are shared.
     */
    public void setTransformedVertices(List<PointF> vertices) {
        transformedVertices.clear();
        transformedVertices.addAll(vertices);
    }

    public RectF getBounds() {
        return bounds;
    }

    public boolean isValid() {
        return valid;
    }

    public List<AnchorPoint> getSegments() {
        return shape != null ? shape.getAnchorPoints() : null;
    }

    /**
     * Zero padding gives the bounds of the scaled polygon with no inset.
     */
    public RectF getUnscaledBounds(float xScale, float yScale) {
        ShapePath shape = buildShape(xScale, yScale, 0, 0);
        return shape.getBounds();
    }

    /**
     * The copy gets a new vertex list holding the same PointF objects and rebuilds its own bounds
     * and shape; transformedVertices is not copied.
     */
    @Override
    protected Object clone() {
        return new VideoPathInfo(new ArrayList<>(vertices), ratioX, ratioY, ratioWidth, ratioHeight);
    }

    /**
     * Each point is copied into a new PointF, so callers can change the result without affecting
     * this outline.
     */
    public List<PointF> copyVertices() {
        List<PointF> out = new ArrayList<>();

        for (PointF p : vertices)
            out.add(new PointF(p.x, p.y));

        return out;
    }
}
