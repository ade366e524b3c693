/*
 * Sort callbacks that the hub notifies, newest registered listener first.
 */
package unnamed;

import com.jalralin.instashot.store.element.StoreElement;

import java.util.List;

public interface StoreSortListener {
    void onSortChanged(int sortType, List<StoreElement> elements);
}
