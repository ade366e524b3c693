/*
 * Declares the callbacks through which item events reach a listener: changes to which items exist
 * or are selected, page changes, and touch gestures or transforms applied to one item. The drag
 * and drop callbacks also pass a parent item alongside the item itself.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.view.View;

public interface GraphicItemListener {

    void onItemSelected(View view, BaseItem item);

    void onItemRemoved(BaseItem item);

    void onItemReplaced(BaseItem oldItem, BaseItem newItem);

    void onItemSwapped(View view, BaseItem oldItem, BaseItem newItem);

    //page changed
    void onPageChanged(int page);

    //actions
    void onItemLongPress(View view, BaseItem item);

    void onItemDoubleTap(View view, BaseItem item);

    void onItemDragged(View view, BaseItem item, BaseItem parentItem);
    void onItemDropped(View view, BaseItem item, BaseItem parentItem);

    void onItemMoved(View view, BaseItem item);
    void onItemScaled(View view, BaseItem item);
    void onItemRotated(View view, BaseItem item);
    void onItemFlipped(View view, BaseItem item);

}
