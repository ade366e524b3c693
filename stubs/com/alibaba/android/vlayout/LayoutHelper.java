// Stand-in for vlayout's LayoutHelper (com.alibaba.android:vlayout). The served versions are built
// on the old support RecyclerView (android.support.v7), which the app's androidx RecyclerView can't
// take; only the members the project calls, written from them.
package com.alibaba.android.vlayout;

/**
 * A run of consecutive adapter items laid out one way.
 */
public abstract class LayoutHelper {
    private int itemCount;

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
