/*
 * Maps view types to row layouts so one adapter can inflate several kinds of row, and removes rows
 * from a list that may contain expandable items. Subclasses register each viewType with
 * registerItemType and supply getDefItemViewType, and onCreateDefViewHolder then looks up the
 * layout in the shared sparse map. remove first deletes the visible children of an expanded item,
 * then detaches the item from its parent's sub-item list, and only then removes the row itself.
 */
package com.jalralin.instashot.adapter.base;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;

import java.util.List;

public abstract class BaseMultiItemAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    /**
     * Stays null until the first registerItemType call, so every view type must be registered
     * before the first view holder is created.
     */
    private SparseIntArray layoutResMap;

    /**
     * The inherited mContext is assigned here because the base constructor only takes the data
     * list.
     */
    public BaseMultiItemAdapter(Context mContext, List<T> data) {
        super(data);
        this.mContext = mContext;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getLayoutRes(viewType));
    }

    @Override
    protected abstract int getDefItemViewType(int position);

    /**
     * get the specific @LayoutRes by viewType, then set to be bound data .
     *
     * @param viewType layout type
     * @return layout res
     */
    private int getLayoutRes(int viewType) {
        // A viewType that was never registered yields -404 instead of a layout id.
        return layoutResMap.get(viewType, -404);
    }

    /**
     * @param viewType ViewType
     * @param layoutRes layout
     */
    protected void registerItemType(int viewType, @LayoutRes int layoutRes) {
        if (layoutResMap == null) {
            layoutResMap = new SparseIntArray();
        }
        // Registering the same viewType again replaces the earlier layout.
        layoutResMap.put(viewType, layoutRes);
    }

    @Override
    public void remove(@IntRange(from = 0) int position) {
        // Positions outside the list, or a missing list, are ignored without notifying anything.
        if (mData == null || position < 0 || position >= mData.size()) {
            return;
        }
        T item = mData.get(position);
        // Children are removed first, while this item's position still marks where they start,
        // since they sit directly after it.
        if (item instanceof IExpandable) {
            IExpandable expandable = (IExpandable) item;
            removeSubItems(expandable, position);
        }
        removeFromParent(item);
        super.remove(position);
    }

    /**
     * @param item , the item will be removed
     */
    protected void removeFromParent(T item) {
        // A negative index means the item has no expandable parent, and then no sub-item list is
        // touched.
        int indexOfParent = getParentPosition(item);
        if (indexOfParent >= 0) {
            ((IExpandable) mData.get(indexOfParent)).getSubItems().remove(item);
        }
    }

    /**
     * 深度遍历，移除当前Item的所有子项
     *
     * @param expandable the item which to be removed
     * @param position position of expandable item
     */
    protected void removeSubItems(IExpandable expandable, int position) {
        // The children of a collapsed item are not rows in mData, so there is nothing to remove.
        if (!expandable.isExpanded()) {
            return;
        }
        List subItems = expandable.getSubItems();
        if (subItems == null || subItems.size() == 0) {
            return;
        }
        // The count is read once because each remove(position + 1) re-enters remove, which can
        // also take the child out of this same list. Example: an expanded item at 3 with children
        // at 4 and 5 calls remove(4) twice, because the second child shifts to 4.
        int size = subItems.size();
        for (int i = 0; i < size; i++) {
            remove(position + 1);
        }
    }
}
