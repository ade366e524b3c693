// Stand-in for BaseRecyclerViewAdapterHelper's expandable item (com.chad.library, 2.x layout),
// which no registry serves at this package path.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    List<T> getSubItems();
}
