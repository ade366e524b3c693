/*
 * Process-wide holder of the filter and effect catalogs and their saved list orders. Construction
 * parses both raw packs and builds default item lists, with a favourites divider for filters. It
 * then merges any newly available packs into the lists saved in AppPreferences. The update methods
 * read saved lists through the loadSaved methods, which fall back to clones of the defaults, so
 * the defaults must be built first.
 */
package unnamed;

import android.content.Context;

import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.data.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {

    private static FilterManager instance;

    private List<FilterInfo> filterPacks;
    private List<FilterInfo> effectPacks;
    /**
     * Default items used when nothing is saved; callers receive clones, never these instances.
     */
    private final List<FilterListItem> filterItems;
    private final List<FilterListItem> effectItems;

    private FilterManager() {
        Context context = AppContext.getContext();

        filterPacks = FilterPackLoader.parseFilterPacks(context);
        effectPacks = FilterPackLoader.parseEffectPacks(context);

        this.filterItems = FilterListHelper.buildItemsWithDivider(FilterPackLoader.loadFilterPacks(context),FilterPackLoader.loadFavouriteFilters(context));
        this.effectItems = FilterListHelper.buildItems(FilterPackLoader.loadEffectPacks(context));
        // A null product id selects every pack the user may use.
        updateFilterSelection(context, null);
        updateEffectSelection(context, null);
    }

    /**
     * Creates the single instance on first call, using AppContext rather than a caller's context.
     */
    public static FilterManager getInstance() {
        if (instance == null) {
            synchronized (FilterManager.class) {
                if (instance == null) {
                    instance = new FilterManager();
                }
            }
        }
        return instance;
    }

    public List<FilterInfo> getFilterPacks(Context context) {
        // Re-parses only if the field is null; otherwise the cached list is returned as is, so all
        // callers share it.
        if (filterPacks == null)
            filterPacks = FilterPackLoader.parseFilterPacks(context);
        return filterPacks;
    }

    public List<FilterInfo> getEffectPacks(Context context) {
        if (effectPacks == null)
            effectPacks = FilterPackLoader.parseEffectPacks(context);
        return effectPacks;
    }

    private void updateEffectSelection(Context context, String productId) {
        List<FilterListItem> itemList = new ArrayList<>();
        // Candidates are the available effect packs; each becomes a type-3 item and is kept only
        // if no saved item has the same id and name.
        List<FilterInfo> animationInfoList = FilterListHelper.filterByName(context, effectPacks, productId);
        List<FilterListItem> selectedList = loadSavedEffectItems(context);
        for (FilterInfo info : animationInfoList) {
            FilterListItem item = new FilterListItem(info.getId(), 3, info.getName(), info.getColor());
            if (!selectedList.contains(item))
                itemList.add(item);
        }
        if (itemList.size() > 0) {
            // Positions come from the saved list, which may gain a hide item here; new items are
            // added at position[1], so with {5, 6} they start at index 6.
            int[] position = FilterListHelper.calcInsertPositions(selectedList);
            if (position != null && position[1] != -1) {
                selectedList.addAll(position[1], itemList);
            }
            // Saved even when no insert position was found, since calcInsertPositions may already
            // have added a hide item.
            AppPreferences.setEffectItems(context, selectedList);
        } else {
            return;
        }

    }

    /**
     * Same merge as updateEffectSelection, applied to filter packs and the saved filter list.
     */
    private void updateFilterSelection(Context context, String productId) {
        List<FilterListItem> itemList = new ArrayList<>();
        List<FilterInfo> animationInfoList = FilterListHelper.filterByName(context,filterPacks,productId);
        List<FilterListItem> selectedList = loadSavedFilterItems(context);
        for (FilterInfo info : animationInfoList) {
            FilterListItem item = new FilterListItem(info.getId(), 3, info.getName(), info.getColor());
            if (!selectedList.contains(item))
                itemList.add(item);
        }
        if (itemList.size() > 0) {
            int[] position = FilterListHelper.calcInsertPositions(selectedList);
            if (position != null && position[1] != -1) {
                selectedList.addAll(position[1], itemList);
            }
            AppPreferences.setFilterItems(context, selectedList);
        } else {
            return;
        }

    }

    public List<FilterListItem> loadSavedEffectItems(Context context) {
        List<FilterListItem> filterList = AppPreferences.getEffectItems(context);
        // A null or empty saved list falls back to clones of the defaults; a clone failure stops
        // copying and returns the items copied so far.
        if (filterList == null || filterList.size() <= 0) {
            filterList = new ArrayList<>();
            try {
                for (FilterListItem item : effectItems)
                    filterList.add((FilterListItem) item.clone());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filterList;
    }

    public List<FilterListItem> loadSavedFilterItems(Context context) {
        List<FilterListItem> filterList = AppPreferences.getFilterItems(context);
        if (filterList == null || filterList.size() <= 0) {
            filterList = new ArrayList<>();
            try {
                for (FilterListItem item : filterItems)
                    filterList.add((FilterListItem) item.clone());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filterList;
    }

}
