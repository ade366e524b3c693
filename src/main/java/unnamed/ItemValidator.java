/*
 * collectRestoreInfo walks ItemManager.getItems() and stamps each item's position. It splits
 * stickers, texts with custom text, animations and the grid container into a WorkspaceData, and
 * renumbers listIndex in the manager's text and aux lists. restoreItems takes that data and a
 * manager, re-appends the typed lists to the manager, and re-lays out the grid images. It then
 * drops stickers and animations whose files are gone and returns one list sorted by the stored
 * positions. The has* helpers report a non-positive layout size, or invalid matrix or point
 * values.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Saves and restores the item list around a workspace rebuild: an item's index holds its place in
 * ItemManager.getItems(), and its listIndex its place within its own text or aux list.
 */
public class ItemValidator {

    /**
     * Orders by listIndex, the per-list index. Null elements come before non-null ones.
     */
    private static Comparator<BaseItem> indexComparator = new Comparator<BaseItem>() {
        @Override
        public int compare(BaseItem o1, BaseItem o2) {
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            // Compares with explicit branches rather than subtraction, so extreme int values
            // cannot overflow.
            int i1 = o1.getListIndex();
            int i2 = o2.getListIndex();
            if (i1 > i2) {
                return 1;
            } else if (i1 == i2) {
                return 0;
            } else if (i1 < i2) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Orders by index, the place in the full item list, which restores the original stacking
     * order.
     */
    private static Comparator<BaseItem> layerComparator = new Comparator<BaseItem>() {
        @Override
        public int compare(BaseItem o1, BaseItem o2) {
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            int i1 = o1.getIndex();
            int i2 = o2.getIndex();
            if (i1 > i2) {
                return 1;
            } else if (i1 == i2) {
                return 0;
            } else if (i1 < i2) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Sets each text item's listIndex to its current position in the manager's text list; the aux
     * list gets the same treatment below.
     */
    private static void reindexFirstItemList(ItemManager itemManager) {
        for (int i = 0; i < itemManager.getTextItemCount(); i++) {
            BaseItem item = itemManager.getTextItemAt(i);
            item.setListIndex(i);
        }
    }

    private static void reindexSecondItemList(ItemManager itemManager) {
        for (int i = 0; i < itemManager.getAuxItemCount(); i++) {
            BaseItem item = itemManager.getAuxItemAt(i);
            item.setListIndex(i);
        }
    }

    /**
     * Removal goes through the iterator so the list can shrink while being walked. Null entries
     * are kept.
     */
    private static void removeInvalidTextItems(Context context, List<TextItem> items) {
        for (Iterator<TextItem> it = items.iterator(); it.hasNext(); ) {
            TextItem i = it.next();
            if (i != null && !ItemUtils.hasCustomText(context, i)) {
                it.remove();
                Logger.logDebug("ItemRestoreHelper", "removeInvalidTextItem: remove item");
            }
        }
    }

    /**
     * Every item gets its index set, even types that are not collected. Text items without
     * custom text are dropped. If several GridContainerItems exist, the last one wins.
     */
    public static WorkspaceData collectRestoreInfo(Context context) {
        final WorkspaceData data = new WorkspaceData();
        List<TextItem> textItems = new ArrayList<>();
        List<StickerItem> stickerItems = new ArrayList<>();
        List<AnimationItem> animationItems = new ArrayList<>();
        ItemManager itemManager = ItemManager.getInstance(context);
        // The order of this list defines the index that layerComparator later sorts by.
        List<BaseItem> items = itemManager.getItems();
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            item.setIndex(i);
            // Each item lands in at most one list, decided by the first matching type test. Items
            // of any other type keep only their index.
            if (item instanceof StickerItem) {
                stickerItems.add((StickerItem) item);
            } else if (item instanceof TextItem && ItemUtils.hasCustomText(context, item)) {
                textItems.add((TextItem) item);
            } else if (item instanceof AnimationItem) {
                animationItems.add((AnimationItem) item);
            } else if (item instanceof GridContainerItem) {
                GridContainerItem gridContainerItem = (GridContainerItem) item;
                data.gridContainerItem = gridContainerItem;
                data.backgroundItem = gridContainerItem.getBackgroundItem();
                data.gridImageItems = gridContainerItem.getItems();
            }
        }
        // Runs after the loop, so the listIndex values reflect the current manager lists.
        reindexSecondItemList(itemManager);
        reindexFirstItemList(itemManager);
        data.textItems = textItems;
        data.stickerItems = stickerItems;
        data.animationItems = animationItems;
        // The front item is stored apart from the typed lists, and restoreItems does not read it.
        data.primaryItem = itemManager.getFrontItem();
        return data;
    }

    /**
     * 恢复ItemList状态
     */
    public static List<BaseItem> restoreItems(Context context,
                                              ItemManager itemManager,
                                              WorkspaceData itemRestoreInfo) {
        // Null saved data returns null rather than an empty list, and leaves the manager's lists
        // untouched.
        if (itemRestoreInfo == null) {
            Logger.logDebug("ItemRestoreHelper", "restoreInstanceState: itemRestoreInfo == null " +
                    "|| itemRestoreInfo.getBaseItemList() == null");
            return null;
        }
        // The combined list built here is what the caller gets. Stickers and animations are also
        // appended to the manager's aux list, and texts to its text list, next to any entries
        // already there.
        List<BaseItem> items = new ArrayList<>();
        if (itemRestoreInfo.stickerItems != null) {
            items.addAll(itemRestoreInfo.stickerItems);
            itemManager.getAuxItems().addAll(itemRestoreInfo.stickerItems);
            Logger.logDebug("ItemRestoreHelper", "restoreInstanceState: stickerItems size=" + itemRestoreInfo.stickerItems.size());
        }
        if (itemRestoreInfo.textItems != null) {
            // Text items without custom text are removed from the saved list itself, so they reach
            // neither the returned list nor the manager.
            removeInvalidTextItems(context, itemRestoreInfo.textItems);
            for (int i = 0; i < itemRestoreInfo.textItems.size(); i++) {
                TextItem item = itemRestoreInfo.textItems.get(i);
                if (item != null) {
                    // Each remaining text item re-applies its stored font name, then refreshes
                    // paint, text layout and layout, in that order.
                    item.setFont(item.getFontName());
                    item.updatePaint();
                    item.updateTextLayout();
                    item.updateLayout();
                }
            }
            items.addAll(itemRestoreInfo.textItems);
            itemManager.getTextItems().addAll(itemRestoreInfo.textItems);
            Logger.logDebug("ItemRestoreHelper", "restoreInstanceState: textItems size=" + itemRestoreInfo.textItems.size());
        }
        if (itemRestoreInfo.animationItems != null) {
            items.addAll(itemRestoreInfo.animationItems);
            itemManager.getAuxItems().addAll(itemRestoreInfo.animationItems);
            Logger.logDebug("ItemRestoreHelper", "restoreInstanceState: animationItem size=" + itemRestoreInfo.animationItems.size());
        }
        if (itemRestoreInfo.gridContainerItem != null) {
            // BackgroundItem
            if (itemRestoreInfo.backgroundItem != null) {
                itemRestoreInfo.gridContainerItem.setBackgroundItem(itemRestoreInfo.backgroundItem);
            }
            // GridImageItem
            if (itemRestoreInfo.gridImageItems != null && itemRestoreInfo.gridImageItems.size() > 0) {
                for (int i = 0; i < itemRestoreInfo.gridImageItems.size(); i++) {
                    GridImageItem gridImageItem = itemRestoreInfo.gridImageItems.get(i);
                    // Border and radius come from the config only when there are two or more grid
                    // images; a single image gets 0 for both.
                    float border = itemRestoreInfo.gridImageItems.size() > 1 ? GraphicsConfigFacade.getPercentageBorder(context) : 0.0f;
                    float radius = itemRestoreInfo.gridImageItems.size() > 1 ? GraphicsConfigFacade.getPercentageRadius(context) : 0.0f;
                    // Each path is rebuilt from a copy of its own vertices against the container's
                    // layout size before the images are added back to the container.
                    gridImageItem.setLayoutPath(gridImageItem.getPathInfo().copyVertices(), border, radius,
                            itemRestoreInfo.gridContainerItem.getLayoutWidth(), itemRestoreInfo.gridContainerItem.getLayoutHeight());
                }
                itemRestoreInfo.gridContainerItem.addItems(itemRestoreInfo.gridImageItems);
            }
            items.add(itemRestoreInfo.gridContainerItem);
        }
        // Stickers and animations whose files are missing leave the combined list here, before
        // sorting. Text items and the grid container are not checked.
        checkStickerAndAnimationItems(items);
        // Sorting by the index stored in collectRestoreInfo puts the items back in their earlier
        // stacking order.
        Collections.sort(items, layerComparator);
        for (BaseItem item : items) {
            // ItemGroup instances keep their selection state; every other item is deselected.
            if (item instanceof ItemGroup) {
                continue;
            }
            item.setSelected(false);
        }
        if (itemRestoreInfo.textItems != null) {
            Collections.sort(itemRestoreInfo.textItems, indexComparator);
        }
        // Filters the manager's whole aux list, including entries that were there before this
        // call, and sorts it by listIndex only if anything is left.
        if (itemManager.getAuxItems() != null && checkStickerAndAnimationItems(itemManager.getAuxItems())) {
            Collections.sort(itemManager.getAuxItems(), indexComparator);
        }
        return items;
    }

    /**
     * A sticker is kept when its path starts with the android.resource scheme or names an existing
     * file. An animation is kept only when its path key names an existing file. Returns whether
     * the list still has any element, nulls included.
     */
    private static boolean checkStickerAndAnimationItems(List<BaseItem> items) {
        Logger.logDebug("ItemRestoreHelper", "checkStickerItems");
        for (Iterator<BaseItem> it = items.iterator(); it.hasNext(); ) {
            BaseItem t = it.next();
            if (t == null)
                continue;
            if (t instanceof StickerItem) {
                StickerItem sticker = (StickerItem) t;
                if (!sticker.getPath().startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE) &&
                        !FileUtils.isFileExists(sticker.getPath())) {
                    it.remove();
                    Logger.logDebug("ItemRestoreHelper", "checkStickerItems: remove stickerItem");
                }
            }
            if (t instanceof AnimationItem) {
                AnimationItem item = (AnimationItem) t;
                if (!FileUtils.isFileExists(item.getPathKey())) {
                    it.remove();
                    Logger.logDebug("ItemRestoreHelper", "checkAnimationItems: remove animationItem");
                }
            }
        }
        return items.size() > 0;
    }

    /**
     * True when the layout width or height is zero or negative; a null item gives false.
     */
    public static boolean hasEmptyBounds(BaseItem item) {
        if (item == null) {
            return false;
        }
        if (item.getLayoutWidth() <= 0 || item.getLayoutHeight() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * True when MatrixUtils reports invalid values in the item's matrix; a null item gives false.
     */
    public static boolean hasBlankText(BaseItem item) {
        if (item == null) {
            return false;
        }
        if (MatrixUtils.hasInvalidValues(item.getMatrix())) {
            return true;
        }
        return false;
    }

    /**
     * Checks both the local and the mapped points with MatrixUtils. Either one failing gives true,
     * and a null item gives false.
     */
    public static boolean hasBlankTextPair(BaseItem item) {
        if (item == null) {
            return false;
        }
        if (MatrixUtils.hasInvalidValues(item.getLocalPoints()) ||
                MatrixUtils.hasInvalidValues(item.getMappedPoints())) {
            return true;
        }
        return false;
    }
}
