/*
 * Callback that receives two boolean flags at once, fired by ItemEventDispatcher.dispatchFlags.
 */
package com.jalralin.graphicproc.graphicsitems;

public interface BoolPairListener {
    void onFlagsChanged(boolean first, boolean second);
}
