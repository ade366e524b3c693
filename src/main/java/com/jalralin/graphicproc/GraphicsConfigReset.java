/*
 * Clears the zoom-in and position usage flags by writing false to both through the facade.
 */
package com.jalralin.graphicproc;

import android.content.Context;

/**
 * 重置属性
 * */

public class GraphicsConfigReset {

    public static void reset(Context context) {
        GraphicsConfigFacade.setPositionUsed(context,false);
        GraphicsConfigFacade.setZoomInUsed(context,false);
    }
}
