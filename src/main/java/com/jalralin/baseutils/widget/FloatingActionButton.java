/*
 * Draws the background as a StateListDrawable of two filled OvalShape drawables, one for the
 * pressed state and one for all others. It is rebuilt at construction and on every colour change.
 */
package com.jalralin.baseutils.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round button filled with one colour, and another while pressed.
 */
public class FloatingActionButton extends ImageButton {
    /**
     * These defaults apply until a setter is called.
     */
    private int colorNormal = Color.parseColor("#4CAF50");
    private int colorPressed = Color.parseColor("#388E3C");

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    /**
     * Field initialisers run before this body, so the first background uses the default colours.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public void setColorNormal(int color) {
        // Each setter replaces the whole background drawable rather than recolouring the old one.
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // Order matters, because a StateListDrawable uses the first state that matches; the empty
        // set added next matches every state, so adding it first would hide the pressed colour.
        background.addState(new int[]{android.R.attr.state_pressed}, circle(colorPressed));
        background.addState(new int[]{}, circle(colorNormal));
        setBackground(background);
    }

    /**
     * The oval fills the drawable's bounds, so the shape is a true circle only when the view is
     * square.
     */
    private static ShapeDrawable circle(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
