/*
 * Mutable bag of style, layout and state values shared with SliderDrawable, which reads it while
 * drawing and writes state, typeface and thumbs into it. SliderDrawable uses thumbs as left edge
 * (0), centre (1) and right edge (2).
 */
package com.jalralin.track.layouts;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.jalralin.track.utils.LineSpacing;
import com.jalralin.track.utils.TrackLineStyle;

import unnamed.ImageSize;

public class SliderParams
{
    public float[] textPaddings;
    public float[] thumbPaddings;
    public float strokeWidth;
    public float cornerRadius;
    public float padding;
    public float margin;
    public float minSize;
    public float alpha;
    public Drawable  thumbs[];
    public Typeface  typeface;
    public TrackLineStyle renderer;
    public int       color;
    public int       textColor;
    public int       textSize;
    public int       strokeColor;
    public ImageSize thumbSize;
    /**
     * -1 means no state has been chosen, which SliderDrawable treats as "draw no stroke or
     * thumbs".
     */
    public int       state        = -1;
    public boolean   thumbsEnabled = true;
    public LineSpacing     outline = new LineSpacing();

    /**
     * Any code outside 0..3 and -1 is labelled "NULL".
     */
    public static String stateName(int state)
    {
        switch (state) {
            case 0:
                return "SEEK_START";
            case 1:
                return "SEEK_END";
            case 2:
                return "DRAG_SLIDER";
            case 3:
                return "SELECTED_SLIDER";
            case -1:
                return "UNKNOWN";
            default:
                return "NULL";
        }
    }
}
