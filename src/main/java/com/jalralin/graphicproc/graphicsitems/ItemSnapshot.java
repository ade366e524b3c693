/*
 * Holds a label, optional start and end scales, a rotation and bounds for one item.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.RectF;

public class ItemSnapshot {
    private String label;
    /**
     * Boxed, so null can mean no scale has been set; the setters always store a value.
     */
    private Float startScale;
    private Float endScale;
    private float rotation;
    private RectF bounds;

    public String getLabel() {
        return label;
    }

    public Float getStartScale() {
        return startScale;
    }

    public void setStartScale(float scale) {
        startScale = scale;
    }

    public Float getEndScale() {
        return endScale;
    }

    public void setEndScale(float scale) {
        endScale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * Equality uses only label and bounds; scales and rotation are ignored. Both fields must be
     * non-null on this object, or equals throws.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ItemSnapshot info = (ItemSnapshot) obj;
        return label.equals(info.getLabel()) && bounds.equals(info.getBounds());
    }
}
