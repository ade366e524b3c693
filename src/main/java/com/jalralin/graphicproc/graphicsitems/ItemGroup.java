package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;

import com.jalralin.baseutils.utils.Logger;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds child items and tracks which one is selected by its index; -1 means no selection.
 */
public abstract class ItemGroup<T extends BaseItem> extends BaseItem {

    @SerializedName("IG_1")
    protected int mSelectedIndex;

    protected transient List<T> mItemList;

    public ItemGroup(Context context) {
        super(context);
        mSelectedIndex = -1;
        mItemList = new ArrayList<T>();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void clearSelection() {
        mSelectedIndex = -1;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<T> getItems() {
        return mItemList;
    }

    public T getSelectedItem() {
        if (mSelectedIndex >= 0 && mSelectedIndex < mItemList.size()) {
            return mItemList.get(mSelectedIndex);
        }
        return null;
    }

    public void selectItemAt(int index) {
        if (index < 0 || index >= mItemList.size()) {
            return;
        }
        T item = mItemList.get(index);
        if (item != null) {
            selectItem(item);
        }
    }

    public void selectItem(T item) {
        T currentItem;
        for (int i = 0; i < mItemList.size(); i++) {
            currentItem = mItemList.get(i);
            if (currentItem != null) {
                // Matching is by reference, not equals. If the item is not in the list, every
                // child is deselected but mSelectedIndex keeps its old value.
                if (currentItem == item) {
                    selected = true;
                    currentItem.setSelected(true);
                    mSelectedIndex = i;
                } else {
                    currentItem.setSelected(false);
                }
            }
        }
    }

    @Override
    public void setSelected(boolean select) {
        super.setSelected(select);
        if (!select) {
            // Deselecting resets the index to 0, not -1, so getSelectedItem still returns the
            // first child while the list is non-empty.
            mSelectedIndex = 0;
            for (T item : mItemList) {
                item.setSelected(false);
            }
        }
    }

    public T getItemAt(int index) {
        if (index < 0 || index >= mItemList.size()) {
            return null;
        }
        return mItemList.get(index);
    }

    public void addItems(List<T> itemList) {
        if(itemList!=null) {
            mItemList.addAll(itemList);
        }
    }

    public int indexOfItem(T item) {
        return mItemList.indexOf(item);
    }

    public int getItemCount() {
        return mItemList != null ? mItemList.size() : 0;
    }

    @Override
    public void release() {
        Logger.debug("ItemGroup", "release");
        for (T item : mItemList) {
            item.release();
        }
    }
}
