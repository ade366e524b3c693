package unnamed;

import java.util.List;

/**
 * Finds the sections of a filter list by the rows' item types. The list has up to three
 * sections, each a header row and its items: header 5 with items 2, header 6 with items 3
 * (the packs shown in the editor) and header 7 (the divider) with items 4 (the hidden ones).
 */
class ItemTypeLocator {

    /**
     * Each lookup returns the first row of that type, or -1.
     */
    static int indexOfFirstSectionHeader(List<FilterListItem> list) {
        return indexOfType(list, 5);
    }

    static int indexOfFirstSectionItem(List<FilterListItem> list) {
        return indexOfType(list, 2);
    }

    static int indexOfSecondSectionHeader(List<FilterListItem> list) {
        return indexOfType(list, 6);
    }

    static int indexOfSecondSectionItem(List<FilterListItem> list) {
        return indexOfType(list, 3);
    }

    static int indexOfThirdSectionHeader(List<FilterListItem> list) {
        return indexOfType(list, 7);
    }

    static int indexOfThirdSectionItem(List<FilterListItem> list) {
        return indexOfType(list, 4);
    }

    /** New packs go before the first pack shown in the editor. */
    static int findMyItemPosition(List<FilterListItem> list) {
        // -1 when no pack is shown.
        return indexOfSecondSectionItem(list);
    }

    /** With no pack shown, a second-section header goes where the divider stands. */
    static int findTextHidePosition(List<FilterListItem> list) {
        return indexOfThirdSectionHeader(list);
    }

    /** With neither, the second section starts after the first section's last row. */
    static int findFavouritePosition(List<FilterListItem> list) {
        // Scans from the end: types 5,2,2,6,3 give 2; -1 without a first section.
        for (int i = list.size() - 1; i >= 0; i--) {
            int type = list.get(i).getItemType();
            if (type == 2 || type == 5) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear scan; types occur in section order, so the first match starts its section.
     */
    private static int indexOfType(List<FilterListItem> list, int type) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getItemType() == type) {
                return i;
            }
        }
        return -1;
    }
}
