/*
 * Keeps an ordered list of child items and tracks one selected child by its index. Selection goes
 * through selectItem, which marks the matching child and deselects the rest. Deselecting or
 * releasing the group passes down to every child.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;

import com.jalralin.baseutils.utils.Logger;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemGroup<T extends BaseItem> extends BaseItem {

    /**
     * -1 means none; Gson saves this index, while itemList is transient and not saved with it.
     */
    @SerializedName("IG_1")
    protected int selectedIndex;

    protected transient List<T> itemList;

    public ItemGroup(Context context) {
        super(context);
        selectedIndex = -1;
        itemList = new ArrayList<T>();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void clearSelection() {
        // Only the index is reset; the children keep their selected flags.
        selectedIndex = -1;
    }

    public List<T> getItems() {
        return itemList;
    }

    public T getSelectedItem() {
        if (selectedIndex >= 0 && selectedIndex < itemList.size()) {
            return itemList.get(selectedIndex);
        }
        return null;
    }

    public void selectItemAt(int index) {
        if (index < 0 || index >= itemList.size()) {
            return;
        }
        T item = itemList.get(index);
        if (item != null) {
            selectItem(item);
        }
    }

    public void selectItem(T item) {
        T currentItem;
        for (int i = 0; i < itemList.size(); i++) {
            currentItem = itemList.get(i);
            if (currentItem != null) {
                // Matching is by reference, not equals. If the item is not in the list, every
                // child is deselected but selectedIndex keeps its old value.
                if (currentItem == item) {
                    // This sets the group's own flag directly, so the setSelected override below
                    // is not called.
                    selected = true;
                    currentItem.setSelected(true);
                    selectedIndex = i;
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
            // Deselecting the group sets the index to 0, unlike the -1 used by clearSelection and
            // the constructor.
            selectedIndex = 0;
            for (T item : itemList) {
                item.setSelected(false);
            }
        }
    }

    public T getItemAt(int index) {
        if (index < 0 || index >= itemList.size()) {
            return null;
        }
        return itemList.get(index);
    }

    public void addItems(List<T> itemList) {
        // Appends in order; a null list is ignored and duplicates are kept.
        if(itemList!=null) {
            this.itemList.addAll(itemList);
        }
    }

    public int indexOfItem(T item) {
        // Matches with equals, while selectItem matches by reference.
        return itemList.indexOf(item);
    }

    public int getItemCount() {
        // Returns 0 when the list is null.
        return itemList != null ? itemList.size() : 0;
    }

    @Override
    public void release() {
        Logger.debug("ItemGroup", "release");
        for (T item : itemList) {
            item.release();
        }
    }
}
