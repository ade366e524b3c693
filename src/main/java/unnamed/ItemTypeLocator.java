package unnamed;

import java.util.List;

/**
 * Finds the sections of a filter list. Headers: 5 = my filters, 6 = the shown filters (the
 * "hide" header), 7 = the favourites' divider; items: 2 = mine, 3 = shown, 4 = favourites.
 * Every method returns -1 when the list has no such row.
 */
public final class ItemTypeLocator {

    private ItemTypeLocator() {
    }

    private static int indexOf(List<FilterListItem> list, int type) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).itemType == type) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfFirstSectionHeader(List<FilterListItem> list) {
        return indexOf(list, 5);
    }

    public static int indexOfSecondSectionHeader(List<FilterListItem> list) {
        return indexOf(list, 6);
    }

    public static int indexOfThirdSectionHeader(List<FilterListItem> list) {
        return indexOf(list, 7);
    }

    public static int indexOfThirdSectionItem(List<FilterListItem> list) {
        return indexOf(list, 4);
    }

    /** Just after the last of my filters. */
    public static int findMyItemPosition(List<FilterListItem> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).itemType == 2) {
                return i + 1;
            }
        }
        return -1;
    }

    public static int findTextHidePosition(List<FilterListItem> list) {
        return indexOfSecondSectionHeader(list);
    }

    public static int findFavouritePosition(List<FilterListItem> list) {
        return indexOfThirdSectionHeader(list);
    }
}
