/*
 * Download state callbacks, called by the hub in reverse order of registration for each element.
 */
package unnamed;

import com.jalralin.instashot.store.element.StoreElement;

public interface StoreElementStateListener {
    void onElementAdded(StoreElement e);

    void onElementInfoChanged(StoreElement e, String info);

    void onElementProgress(StoreElement e, int p);

    void onElementError(StoreElement e, int state);
}
