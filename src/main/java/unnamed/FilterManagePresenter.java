/*
 * Presenter for reordering saved filter or effect items, chosen by the "Key.My.Filter.Manage"
 * argument (0 for filters, 1 for effects). The list mixes items of types 2, 3 and 4 with header
 * rows of types 5, 6 and 7, which the section locators find. A click swaps an item between types 2
 * and 3, and a move sends types 2 and 3 to type 4 or type 4 back to type 3. Each change edits the
 * shared filterList in place. Every insert position is reported through view.setSpacing and every
 * removal through view.setProgress, in the same order as the list edits. A header is inserted when
 * its section is missing and removed once its section empties. The list is saved on pause.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.data.AppPreferences;

import java.util.List;

public class FilterManagePresenter extends BasePresenter<ItemSelectView> {
    /**
     * Stays -1 when no arguments are given, so neither the load nor the save branch runs.
     */
    private int filterType = -1;

    private List<FilterListItem> filterList;

    public FilterManagePresenter(@NonNull ItemSelectView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle state) {
        super.onCreate(intent, args, state);

        // Any value other than 0 or 1 leaves filterList unloaded, and onPause then saves nothing.
        filterType = args != null ? args.getInt("Key.My.Filter.Manage", -1) : -1;

        if (filterType == 0) {
            filterList = FilterManager.getInstance().loadSavedFilterItems(appContext);
        } else if (filterType == 1) {
            filterList = FilterManager.getInstance().loadSavedEffectItems(appContext);
        }
        view.setItems(filterList);
    }

    /**
     * Out-of-range positions and null rows are ignored, so taps on headers or stale positions do
     * nothing.
     */
    public void onItemClick(int position) {
        if (filterList == null || position < 0 || position >= filterList.size()) {
            return;
        }
        FilterListItem item = filterList.get(position);
        if (item == null) {
            return;
        }

        // Type 3 is promoted to type 2 and type 2 is demoted to type 3; types 4 to 7 do nothing on
        // click.
        if (item.getItemType() == 3) {
            moveItemToHeader(item, position);
        } else if (item.getItemType() == 2) {
            moveItemToFooter(item, position);
        }
    }

    public void onItemMoved(int position) {
        if (filterList == null || position < 0 || position >= filterList.size()) {
            return;
        }
        FilterListItem item = filterList.get(position);
        if (item == null) {
            return;
        }

        // Both types 2 and 3 go to type 4, while type 4 returns as type 3, not to its earlier
        // type.
        if (item.getItemType() == 3 || item.getItemType() == 2) {
            moveItemToBack(item, position);
        } else if (item.getItemType() == 4) {
            moveItemToFront(item, position);
        }
    }

    private void moveItemToFront(FilterListItem item, int position) {
        // Targets the first type-3 item, else the type-7 header, else the last index (size - 1).
        int index = findLastInsertIndex();

        int headerIndex = ItemTypeLocator.indexOfSecondSectionHeader(filterList);
        // When the type-6 header is missing, it is inserted at the target, and both the target and
        // the source position shift down by one. Example: [H7, A(4)] gives index 0, then [H6, H7,
        // A] with index 1 and position 2. After the move this becomes [H6, A, H7], and the empty
        // H7 is then dropped, leaving [H6, A].
        if (headerIndex == -1) {
            FilterListItem headerItem = new FilterListItem(-1, 6, "", -1);
            filterList.add(index, headerItem);
            view.setSpacing(index);

            index++;
            position++;
        }

        item.itemType = 3;

        // Removal comes before insertion. The source lies after the target here, so the target
        // index is not shifted by the removal.
        filterList.remove(position);
        view.setProgress(position);

        filterList.add(index, item);
        view.setSpacing(index);

        // Drop the third section header once that section has no items left
        int footerIndex = ItemTypeLocator.indexOfThirdSectionHeader(filterList);
        if (ItemTypeLocator.indexOfThirdSectionItem(filterList) == -1 && footerIndex >= 0 && footerIndex < filterList.size()) {
            filterList.remove(footerIndex);
            view.setProgress(footerIndex);
        }
    }

    private void moveItemToBack(FilterListItem item, int position) {

        // Targets the first type-4 item, or the end of the list when there is none.
        int index = findFooterInsertIndex();
        int originType = item.getItemType();

        int footerIndex = ItemTypeLocator.indexOfThirdSectionHeader(filterList);
        if (footerIndex == -1) {
            FilterListItem footerItem = new FilterListItem(-1, 7, "", -1);
            filterList.add(index, footerItem);
            view.setSpacing(index);

            // Position is not adjusted because the new header goes at or after the source item,
            // which sits in an earlier section.
            index++;
        }

        item.itemType = 4;

        filterList.remove(position);
        view.setProgress(position);

        // index - 1 compensates for removing the source, which lies before the target. Example:
        // [H5, X(2), H7, Y(4)] gives index 3. Removing position 1 gives [H5, H7, Y], and inserting
        // at 2 gives [H5, H7, X, Y]. H5 is then removed because its section is empty.
        filterList.add(index - 1, item);
        view.setSpacing(index - 1);

        // The original type decides which section may have been emptied: type 3 checks the type-6
        // section and type 2 the type-5 section.
        if (originType == 3) {
            int headerIndex = ItemTypeLocator.indexOfSecondSectionHeader(filterList);
            if (ItemTypeLocator.indexOfSecondSectionItem(filterList) == -1 && headerIndex >= 0 && headerIndex < filterList.size()) {
                filterList.remove(headerIndex);
                view.setProgress(headerIndex);
            }
        } else if (originType == 2) {
            int placeIndex = ItemTypeLocator.indexOfFirstSectionHeader(filterList);
            if (ItemTypeLocator.indexOfFirstSectionItem(filterList) == -1 && placeIndex >= 0 && placeIndex < filterList.size()) {
                filterList.remove(placeIndex);
                view.setProgress(placeIndex);
            }
        }
    }

    private void moveItemToHeader(FilterListItem item, int position) {
        int index = ItemTypeLocator.indexOfFirstSectionHeader(filterList);
        // A header at 0 puts the item right after it. A missing header is created at 0, which
        // shifts the source down by one, and the target becomes 1.
        if (index == 0) {
            index = 1;
        } else if (index < 0) {
            FilterListItem headerItem = new FilterListItem(-1, 5, "", -1);
            filterList.add(0, headerItem);
            view.setSpacing(0);

            position++;
            index = 1;
        }

        item.itemType = 2;

        // The source always lies after index 1 here, so the removal does not move the target.
        filterList.remove(position);
        view.setProgress(position);

        filterList.add(index, item);
        view.setSpacing(index);

        int footerIndex = ItemTypeLocator.indexOfSecondSectionHeader(filterList);
        if (ItemTypeLocator.indexOfSecondSectionItem(filterList) == -1 && footerIndex >= 0 && footerIndex < filterList.size()) {
            filterList.remove(footerIndex);
            view.setProgress(footerIndex);
        }
        // After a promotion the view receives a negative 44dp value in pixels; moveItemToFooter
        // passes the positive value.
        view.setMode(-DimensionUtils.dpToPx(appContext, 44.0F));
    }

    private void moveItemToFooter(FilterListItem item, int position) {

        // Targets the first type-3 item, else the type-7 header, else the end of the list.
        int index = findHeaderInsertIndex();

        int headerIndex = ItemTypeLocator.indexOfSecondSectionHeader(filterList);
        if (headerIndex == -1) {
            FilterListItem headerItem = new FilterListItem(-1, 6, "", -1);
            filterList.add(index, headerItem);
            view.setSpacing(index);

            index++;
        }

        item.itemType = 3;

        filterList.remove(position);
        view.setProgress(position);

        // Same index - 1 correction as moveItemToBack: the type-2 source lies before the target
        // and its removal shifts the target down.
        filterList.add(index - 1, item);
        view.setSpacing(index - 1);

        int placeIndex = ItemTypeLocator.indexOfFirstSectionHeader(filterList);
        if (ItemTypeLocator.indexOfFirstSectionItem(filterList) == -1 && placeIndex >= 0 && placeIndex < filterList.size()) {
            filterList.remove(placeIndex);
            view.setProgress(placeIndex);
        }
        view.setMode(DimensionUtils.dpToPx(appContext, 44.0F));
    }

    private int findHeaderInsertIndex() {

        int headerIndex = ItemTypeLocator.indexOfSecondSectionItem(filterList);
        if (headerIndex != -1) {
            return headerIndex;
        }

        int footerIndex = ItemTypeLocator.indexOfThirdSectionHeader(filterList);
        if (footerIndex != -1) {
            return footerIndex;
        }

        // Unlike findLastInsertIndex, this falls back to size rather than size - 1.
        return filterList.size();
    }

    private int findFooterInsertIndex() {
        int footerIndex = ItemTypeLocator.indexOfThirdSectionItem(filterList);
        if (footerIndex != -1) {
            return footerIndex;
        }

        return filterList.size();
    }

    private int findLastInsertIndex() {
        int headerIndex = ItemTypeLocator.indexOfSecondSectionItem(filterList);
        if (headerIndex != -1) {
            return headerIndex;
        }

        int footerIndex = ItemTypeLocator.indexOfThirdSectionHeader(filterList);
        if (footerIndex != -1) {
            return footerIndex;
        }

        // When neither a type-3 item nor a type-7 header exists, the target is the last existing
        // row, so the insertion lands just before it.
        return filterList.size() - 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing is saved when the list never loaded. Type 0 is saved as filters and type 1 as
        // effects.
        if (filterList == null) {
            return;
        }
        if (filterType == 0) {
            AppPreferences.saveFilterItems(appContext, filterList);
        } else if (filterType == 1) {
            AppPreferences.saveEffectItems(appContext, filterList);
        }
    }

    @Override
    public String getTag() {
        return "FilterManagePresenter";
    }
}
