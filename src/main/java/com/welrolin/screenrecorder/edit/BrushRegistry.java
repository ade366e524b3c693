/*
 * Holds one active tool in a static field. getActiveBrush casts it to BrushLayer, so reading it
 * back after storing any other tool type throws ClassCastException.
 */
package com.welrolin.screenrecorder.edit;

import com.welrolin.screenrecorder.edit.brush.BrushLayer;

public class BrushRegistry {
    private static EditTool activeBrush;
    public static void setEditable(boolean editable){

    }
    public static void setActiveBrush(EditTool brush){
        activeBrush = brush;
    }

    public static BrushLayer getActiveBrush(){
        if (activeBrush == null){
            return null;
        }
        return (BrushLayer) activeBrush;
    }

    public static boolean isBrush(EditTool tool){
        return tool instanceof BrushLayer;
    }
}
