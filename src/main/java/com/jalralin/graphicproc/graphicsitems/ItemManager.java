/*
 * Keeps one process-wide registry of the graphic items on the editing canvas and mirrors it into a
 * timeline clip provider. addItem sorts each item into a main ordered list and type-specific slots
 * (a text list, a sticker/animation list, doodle, watermark, grid container and background mask),
 * and also registers it as a timeline clip; deleteItem undoes both. Selection is an index into the
 * main list, but a background mask, when present, always counts as the selected item. View
 * listeners attach to the timeline provider. release empties every list, slot and clip so the
 * singleton can be reused.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;

import com.jalralin.VideoEditListener;
import com.jalralin.baseutils.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ClipSource;
import unnamed.EmojiLoader;
import unnamed.ItemValidator;
import unnamed.TimelineClipProvider;
import unnamed.WorkspaceData;

public class ItemManager {

    /**
     * Created once by getInstance and shared by every caller after that.
     */
    private static ItemManager mManager;
    /**
     * Kept outside mItems, because addItem never puts a TranslucentImageItem into the list.
     * getSelectedItem still returns it ahead of any indexed selection.
     */
    private TranslucentImageItem bgMaskItem;
    /**
     * When set, addItem and moveItemToFront re-append it so it stays the last entry of mItems.
     */
    private WatermarkItem mWatermarkItem;
    /**
     * When set, addItem inserts it at index 0 of mItems, and deleteItem hands grid image removal
     * to it.
     */
    private GridContainerItem mGridContainerItem;

    // The index of current selected item.
    private int mSelectedIndex = -1;

    /**
     * Main ordered list shared with the timeline. getItems returns this same list, so changes made
     * by callers affect the manager directly.
     */
    private List<BaseItem> mItems = new ArrayList<>();
    private List<BaseItem> mTextItems = new ArrayList<>();
    private List<BaseItem> mShuffleItems = new ArrayList<>();

    private DoodleItem doodleItem;

    /**
     * The first argument is one second in microseconds divided by 20, which is 50,000.
     */
    private TimelineClipProvider<BaseItem> mPlaybackTimeRef = new TimelineClipProvider<>(
            TimeUnit.SECONDS.toMicros(1) / 20, -1);

    private ItemManager() {
    }

    /**
     * Checks again under the class lock before creating the instance.
     */
    public static ItemManager getInstance(Context context) {
        if (mManager == null) {
            synchronized (ItemManager.class) {
                if (mManager == null) {
                    mManager = new ItemManager();
                }
            }
        }
        return mManager;
    }

    public TimelineClipProvider getThrottler() {
        return mPlaybackTimeRef;
    }

    public void setDataSource(ClipSource src) {
        mPlaybackTimeRef.setDataSource(src);
    }

    /**
     * Adds the listener, then rebuilds the provider's primary clips from mItems so the new view
     * sees the current items. registerView only adds the listener.
     */
    public void attachView(VideoEditListener listener) {
        mPlaybackTimeRef.addListener(listener);
        mPlaybackTimeRef.clearPrimary();
        mPlaybackTimeRef.addClips(mItems);
    }

    public void registerView(VideoEditListener listener) {
        mPlaybackTimeRef.addListener(listener);
    }

    public void unregisterView(VideoEditListener listener) {
        mPlaybackTimeRef.removeListener(listener);
    }

    /**
     * Clears the timeline's primary clips first, then asks ItemValidator to rebuild the items from
     * the saved data. On a non-empty result, mItems is replaced and registered again as clips, and
     * the method returns true only if the saved data also carried a grid container. A null or
     * empty result leaves mItems untouched and returns false.
     */
    public boolean restoreFromSavedState(Context context, WorkspaceData itemInfo) {
        if (itemInfo == null) {
            Logger.log("GraphicItemManager", "createItemFromSavedState: itemInfo == null");
            return false;
        }
        mPlaybackTimeRef.clearPrimary();
        List<BaseItem> baseItems = ItemValidator.restoreItems(context, this, itemInfo);
        if (baseItems != null && baseItems.size() > 0) {
            mItems.clear();
            mItems.addAll(baseItems);
            mGridContainerItem = itemInfo.gridContainerItem;
            mPlaybackTimeRef.addClips(mItems);
            return mGridContainerItem != null;
        }
        Logger.log("GraphicItemManager", "createItemFromSavedState: baseItems == null");
        return false;
    }

    /**
     * Add item.
     */
    public void addItem(BaseItem item) {
        // The first chain fills the type-specific lists and the doodle slot. The second,
        // independent chain decides where the item goes in mItems, so a TextItem ends up in both
        // mTextItems and mItems.
        if (item instanceof TextItem) {
            mTextItems.add(item);
        } else if (ItemUtils.isSticker(item) || ItemUtils.isAnimation(item)) {
            mShuffleItems.add(item);
        } else if (item instanceof DoodleItem) {
            doodleItem = ((DoodleItem) item);
        }

        if (item instanceof GridContainerItem) {
            mGridContainerItem = (GridContainerItem) item;
            // Index 0 puts the grid container first in the ordered list.
            mItems.add(0, item);
        } else if (item instanceof TranslucentImageItem) {
            // The mask only fills its slot and is not added to mItems, but it still becomes a
            // timeline clip below.
            bgMaskItem = (TranslucentImageItem) item;
        } else if (item instanceof WatermarkItem) {
            mItems.add(item);
            mWatermarkItem = (WatermarkItem) item;
        } else {
            mItems.add(item);
        }
        // Keeps the watermark last: with [grid, A, W] present, adding B gives [grid, A, W, B], and
        // moving W then gives [grid, A, B, W].
        if (mWatermarkItem != null) {
            mItems.remove(mWatermarkItem);
            mItems.add(mWatermarkItem);
        }
        mPlaybackTimeRef.addClip(item);
    }

    public BaseItem getItemAt(int index) {
        if (index >= 0 && index < mItems.size()) {
            return mItems.get(index);
        }
        return null;
    }

    public BaseItem getTextItemAt(int index) {
        if (index >= 0 && index < mTextItems.size()) {
            return mTextItems.get(index);
        }
        return null;
    }

    public BaseItem getAuxItemAt(int index) {
        if (index >= 0 && index < mShuffleItems.size()) {
            return mShuffleItems.get(index);
        }
        return null;
    }

    /**
     * Delete item.
     */
    public void deleteItem(BaseItem item) {
        Logger.log("GraphicItemManager", "deleteItem:" + item);
        // Read before the slot reset below. For a mask item that reset sets bgMaskItem to null,
        // which would otherwise hide the item from getSelectedItem.
        BaseItem selectedItem = getSelectedItem();
        if (ItemUtils.isText(item)) {
            mTextItems.remove(item);
        } else if (ItemUtils.isSticker(item) || ItemUtils.isAnimation(item)) {
            mShuffleItems.remove(item);
        } else if (ItemUtils.isSpecialItem(item)) {
            bgMaskItem = null;
        } else if (ItemUtils.isDoodle(item)) {
            doodleItem = null;
        } else if (ItemUtils.isFrontItem(item)) {
            mWatermarkItem = null;
        } else if (ItemUtils.isGridImage(item) && mGridContainerItem != null) {
            mGridContainerItem.removeItem((GridImageItem) item);
        }
        if (selectedItem == item) {
            mSelectedIndex = -1;
        }
        // Only an item that was actually in mItems is removed from the timeline.
        if (mItems.remove(item)) {
            mPlaybackTimeRef.removeClip(item);
        }
    }

    public void setSelectedIndex(int index) {
        this.mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.mSelectedIndex;
    }

    /**
     * Get items.
     */
    public List<BaseItem> getItems() {
        return mItems;
    }

    public List<BaseItem> getTextItems() {
        return mTextItems;
    }

    public List<BaseItem> getAuxItems() {
        return mShuffleItems;
    }

    /**
     * Get selected item.
     */
    public BaseItem getSelectedItem() {
        // A present mask overrides the index, so while it exists, selectItem and setSelectedIndex
        // do not change what this returns.
        if (bgMaskItem != null) {
            return bgMaskItem;
        }
        // Returns null for -1 or any index outside 0..size-1.
        if (mSelectedIndex != -1 && mSelectedIndex >= 0 && mSelectedIndex < mItems.size()) {
            return mItems.get(mSelectedIndex);
        }
        return null;
    }

    public GridImageItem getGridImageItem() {
        if (mGridContainerItem != null) {
            return mGridContainerItem.getSelectedItem();
        }
        return null;
    }

    public TextItem getSelectedTextItem() {
        BaseItem item = getSelectedItem();
        if (item instanceof TextItem) {
            return (TextItem) item;
        }
        return null;
    }

    public DoodleItem getDoodleItem() {
        return doodleItem;
    }

    public WatermarkItem getFrontItem() {
        return mWatermarkItem;
    }

    public int indexOfItem(BaseItem item) {
        return mItems.indexOf(item);
    }

    /**
     * Clear selection.
     */
    public void clearSelection() {
        mSelectedIndex = -1;
        for (BaseItem item : mItems) {
            item.setSelected(false);
        }

        if (mGridContainerItem != null) {
            mGridContainerItem.clearSelection();
        }

        mPlaybackTimeRef.notifyClipUpdated(null);
    }

    /**
     * Select item.
     */
    public void selectItem(BaseItem selItem) {
        // One pass sets the flag on the matching reference and clears it on all others. Matching
        // is by identity, not equals.
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == selItem) {
                mSelectedIndex = i;
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }

        mPlaybackTimeRef.notifyClipUpdated(selItem);
    }

    /**
     * Get size.
     */
    public int getItemCount() {
        return mItems.size();
    }

    public int getTextItemCount() {
        return mTextItems.size();
    }

    public int getAuxItemCount() {
        return mShuffleItems.size();
    }

    public int getGridSize() {
        return mGridContainerItem != null ? mGridContainerItem.getItemCount() : 0;
    }

    public BackgroundItem getGridBackground() {
        return mGridContainerItem != null ? mGridContainerItem.getBackgroundItem() : null;
    }

    public GridContainerItem getGridContainer() {
        return mGridContainerItem;
    }

    /**
     * The guard checks the current selection, not the argument, so nothing moves while the grid
     * container or the mask is selected. After the move, the watermark is re-appended and
     * mSelectedIndex is set to the item's new index, which makes the moved item the selection.
     */
    public void moveItemToFront(BaseItem item) {
        BaseItem selectedItem = getSelectedItem();
        if (item == null
                || ItemUtils.isGridContainer(selectedItem)
                || ItemUtils.isSpecialItem(selectedItem)) {
            return;
        }
        mItems.remove(item);
        mItems.add(item);

        if (mWatermarkItem != null) {
            mItems.remove(mWatermarkItem);
            mItems.add(mWatermarkItem);
        }
        mSelectedIndex = mItems.indexOf(item);
    }

    public TranslucentImageItem getSpecialItem() {
        return bgMaskItem;
    }

    public void setGridContainerEnabled(boolean enabled) {
        if (mGridContainerItem != null) {
            mGridContainerItem.setVisible(enabled);
        }
    }

    public void setAuxItemsEnabled(boolean enabled) {
        for (BaseItem item : mShuffleItems) {
            item.setVisible(enabled);
        }
    }

    /**
     * Toggles visibility for mTextItems. setTextItemsVisible below instead toggles the enabled
     * state of TextItem entries in mItems.
     */
    public void setTextItemsEnabled(boolean enabled) {
        for (BaseItem item : mTextItems) {
            item.setVisible(enabled);
        }
    }

    public void setTextItemsVisible(boolean enabled) {
        for (BaseItem item : mItems) {
            if (item instanceof TextItem) {
                item.setEnabled(enabled);
            }
        }
    }

    /**
     * The selected item is enabled. Every other item is disabled unless it is an ImageItem,
     * GridContainerItem or BackgroundItem, whose state is left as it is.
     */
    public void refreshSelectionState() {
        BaseItem selectedItem = getSelectedItem();
        for (BaseItem item : mItems) {
            if (item == selectedItem) {
                item.setEnabled(true);
            } else if (!(item instanceof ImageItem)
                    && !(item instanceof GridContainerItem)
                    && !(item instanceof BackgroundItem)) {
                item.setEnabled(false);
            }
        }
    }

    public void setNonImageItemsVisible(boolean enabled) {
        for (BaseItem item : mItems) {
            if (!(item instanceof ImageItem)) {
                item.setEnabled(enabled);
            }
        }
    }

    public void setGridFlags(boolean enabled) {
        if (mGridContainerItem != null) {
            mGridContainerItem.setGridFlag(enabled);
            mGridContainerItem.setItemsHighlighted(enabled);
        }
    }

    /**
     * Tells the timeline and its views that the items changed.
     */
    public void notifyItemsChanged() {
        for (BaseItem item : mItems) {
            mPlaybackTimeRef.notifyClipUpdated(item);
        }
    }

    /**
     * Calls saveState on every entry of mItems. An item held only in the mask slot is not
     * included.
     */
    public void updateAllItems() {
        for (BaseItem item : mItems) {
            item.saveState();
        }
    }

    public void clearGridCache() {
        if (mGridContainerItem != null) {
            mGridContainerItem.release();
            Logger.log("GraphicItemManager", "clearCache");
        }
    }


    /**
     * Release.
     */
    public void release() {
        // Items are released before the lists are cleared. Then every slot is nulled and the
        // timeline drops all clips, leaving the singleton empty for reuse.
        Logger.log("GraphicItemManager", "release");
        for (BaseItem item : mItems) {
            item.release();
        }
        EmojiLoader.releaseCache();
        mItems.clear();
        mTextItems.clear();
        mShuffleItems.clear();
        mSelectedIndex = -1;
        doodleItem = null;
        mWatermarkItem = null;
        mGridContainerItem = null;
        bgMaskItem = null;
        mPlaybackTimeRef.clearAll();
    }
}
