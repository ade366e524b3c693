/*
 * Data callbacks that the hub calls in reverse order of registration.
 */
package unnamed;

import com.jalralin.instashot.store.element.StoreElement;

import java.util.List;

public interface StoreElementDataListener {
    void onElementRemoved(StoreElement element);

    void onDataChanged(int add, List<StoreElement> data);
}
