/*
 * Builds and edits the list-item sequences the filter screens show. filterByName picks the
 * FilterInfo entries a user may use, and buildItems and buildItemsWithDivider turn them into
 * FilterListItems behind a leading hide item. calcInsertPositions finds, and sometimes creates,
 * the place where new items go in a saved list. FilterManager chains these to merge newly
 * available packs into stored selections.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.Logger;

import java.util.ArrayList;
import java.util.List;

class FilterListHelper {

    /**
     * An empty or null productName keeps every available filter; otherwise only available filters
     * whose product id equals it are kept. Kept entries are shallow clones. Any exception, such as
     * a null filterList, ends the loop and returns what was collected so far, possibly an empty
     * list.
     */
    static List<FilterInfo> filterByName(Context context, List<FilterInfo> filterList, String productName) {
        List<FilterInfo> itemList = new ArrayList<FilterInfo>();
        try {
            for (FilterInfo filter : filterList) {
                if (TextUtils.isEmpty(productName)) {
                    if (FilterPackLoader.isItemAvailable(context, filter.getProductId())) {
                        FilterInfo item = (FilterInfo)filter.clone();
                        itemList.add(item);
                    }
                } else {
                    if (TextUtils.equals(productName, filter.getProductId())
                            && FilterPackLoader.isItemAvailable(context, filter.getProductId())) {
                        FilterInfo item = (FilterInfo)filter.clone();
                        itemList.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }

    static List<FilterListItem> buildItems(List<FilterInfo> filterList) {
        List<FilterListItem> items = new ArrayList<FilterListItem>();
        // Every list starts with a hide item of type 6 and id -1, then one item per filter in
        // input order.
        FilterListItem hideItem = new FilterListItem(-1, 6, "", -1);
        items.add(hideItem);
        for (FilterInfo info : filterList) {
            FilterListItem filterListItem = new FilterListItem(info.getId(), info.getItemType(), info.getName(), info.getColor());
            items.add(filterListItem);
        }
        return items;
    }

    static List<FilterListItem> buildItemsWithDivider(List<FilterInfo> filterList, List<FilterInfo>
            favouritFilterList) {
        List<FilterListItem> items = new ArrayList<FilterListItem>();
        FilterListItem hideItem = new FilterListItem(-1, 6, "", -1);
        // Order is hide item, filters, divider (type 7), favourites; the divider is added even
        // when favourites is empty.
        FilterListItem dividerItem = new FilterListItem(-1, 7, "", -1);
        items.add(hideItem);

        for (FilterInfo info : filterList) {
            FilterListItem filterListItem = new FilterListItem(info.getId(), info.getItemType(), info.getName(), info.getColor());
            items.add(filterListItem);
        }

        items.add(dividerItem);// divider item
        for (FilterInfo info : favouritFilterList) {
            FilterListItem filterListItem = new FilterListItem(info.getId(), info.getItemType(), info.getName(), info.getColor());
            items.add(filterListItem);
        }

        return items;
    }

    //Pair<Integer, Integer> -> Left:textFilter, Right:DownloadFilter insetPosition
    static int[] calcInsertPositions(List<FilterListItem> itemList) {
        // Result is {hide position, insert position}, and callers insert new items at index 1.
        // Three cases are tried in turn, and the last two change itemList by adding a type-6 hide
        // item.
        int insertItemTypeTextHidePosition = -1;
        int insertItemTypeMyPosition = -1;

        int insertItemTypeVideoHidePosition1 = -1;
        // If contain ITEM_TYPE_MY, then add item at the position found for it
        if ((insertItemTypeMyPosition = ItemTypeLocator.findMyItemPosition(itemList)) != -1) {
            //Pair Left:insertItemTypeVideoHidePosition, Right:InsetItemTypeVideo
            Logger.log("InternalFilterManagerHelper", "contain(ItemTypeMy), size= " + itemList.size()
                    + ", insertItemTypeTextHidePosition=" + insertItemTypeVideoHidePosition1 + ", insertItemTypeMyPosition=" + insertItemTypeMyPosition);
            // When a My item is located, the list is left unchanged, its position is the insert
            // point, and the hide position is -1.
            return new int[]{insertItemTypeVideoHidePosition1, insertItemTypeMyPosition};
        }


        // If contain ITEM_TYPE_TEXT_HIDE, then insert a hide item at index [x]
        if ((insertItemTypeVideoHidePosition1 = ItemTypeLocator.findTextHidePosition(itemList)) != -1) {
            // Case two puts a hide item at the located index x, and new items go right after it,
            // so x = 5 gives {5, 6}.
            itemList.add(insertItemTypeVideoHidePosition1, new FilterListItem(-1, 6, "", -1));
            Logger.log("InternalFilterManagerHelper", "contain(ItemTypeTextHide), size= " + itemList.size()
                    + ", insertItemTypeTextHidePosition=" + insertItemTypeVideoHidePosition1 + ", insertItemTypeMyPosition=" + insertItemTypeVideoHidePosition1 + "1");
            return new int[]{insertItemTypeVideoHidePosition1, insertItemTypeMyPosition = insertItemTypeVideoHidePosition1 + 1};
        }

        int textDividerIndex = -1;
        // Case three puts the hide item just after the located favourite index f, so f = 4 places
        // it at 5 and returns {5, 6}.
        if ((textDividerIndex = ItemTypeLocator.findFavouritePosition(itemList)) != -1) {
            FilterListItem hideItem = new FilterListItem(-1, 6, "", -1);
            itemList.add(textDividerIndex + 1, hideItem);

            Logger.log("InternalFilterManagerHelper", "contain(ItemTypeFavourite), size= " + itemList.size()
                    + ", insertItemTypeTextHidePosition=" + insertItemTypeVideoHidePosition1 + ", insertItemTypeMyPosition=" + insertItemTypeVideoHidePosition1 + "1");
            return new int[]{textDividerIndex + 1, textDividerIndex + 2};
        }

        Logger.log("InternalFilterManagerHelper", "calcInsert_ITEM_TYPE_MY_Position Error");
        // When none of the three positions is found, the list is unchanged and null is returned,
        // which callers must check.
        return null;
    }
}
