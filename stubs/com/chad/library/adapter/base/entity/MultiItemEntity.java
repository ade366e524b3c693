// Stand-in for BaseRecyclerViewAdapterHelper's multi-type item (com.chad.library, 2.x layout),
// which no registry serves at this package path.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
