/*
 * Implements every GraphicItemListener callback with an empty body. A listener can extend this
 * class and override only the events it handles, such as onItemSelected alone. Every event it does
 * not override is ignored, and because no callback returns a value, an empty body has no effect at
 * all.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.view.View;

public class GraphicItemListenerAdapter implements GraphicItemListener {

    @Override
    public void onItemSelected(View view, BaseItem item) {

    }

    @Override
    public void onItemRemoved(BaseItem item) {

    }

    @Override
    public void onItemReplaced(BaseItem oldItem, BaseItem newItem) {

    }

    @Override
    public void onItemSwapped(View view, BaseItem oldItem, BaseItem newItem) {

    }

    @Override
    public void onPageChanged(int page) {

    }

    @Override
    public void onItemLongPress(View view, BaseItem item) {

    }

    @Override
    public void onItemDoubleTap(View view, BaseItem item) {

    }

    @Override
    public void onItemDragged(View view, BaseItem item, BaseItem parentItem) {

    }

    @Override
    public void onItemDropped(View view, BaseItem item, BaseItem parentItem) {

    }

    @Override
    public void onItemMoved(View view, BaseItem item) {

    }

    @Override
    public void onItemScaled(View view, BaseItem item) {

    }

    @Override
    public void onItemRotated(View view, BaseItem item) {

    }

    @Override
    public void onItemFlipped(View view, BaseItem item) {

    }

}
