/*
 * Fans out store element events to three listener lists and records, in indexMap, the last
 * progress reported for each element. Every notify method walks its list from the end to the
 * start, so the most recently added listener hears first. A listener that removes itself during
 * its callback does not make the next one be skipped. Null entries are passed over.
 */
package unnamed;

import com.jalralin.instashot.store.element.StoreElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hub class that manages observers for store elements
 */
class StoreElementObserverHub {

    /**
     * Last known progress per element: 0 once added, then each reported value. The entry is
     * removed on deletion or error.
     */
    private Map<StoreElement, Integer> indexMap = new HashMap<>();
    private List<StoreElementStateListener> stateListeners = new ArrayList<>();
    private List<StoreElementDataListener> dataListeners = new ArrayList<>();
    private List<StoreSortListener> sortListeners = new ArrayList<>();


    /**
     * Returns -1 for an element with no entry: after notifyElementProgress(e, 40) it returns 40,
     * and after notifyElementError(e, ...) it returns -1.
     */
    int getIndex(StoreElement element) {
        Integer index = indexMap.get(element);
        if (index == null) {
            return -1;
        }
        return index;
    }

    /**
     * Sort changes are delivered to sortListeners only.
     */
    void notifySortChanged(int type, List<StoreElement> elements) {
        for (int i = sortListeners.size() - 1; i >= 0; i--) {
            StoreSortListener listener = sortListeners.get(i);
            if (listener != null)
                listener.onSortChanged(type, elements);
        }
    }

    /**
     * Data listeners receive the same element, and indexMap is not touched.
     */
    void notifyElementRemoved(StoreElement element) {
        for (int i = dataListeners.size() - 1; i >= 0; i--) {
            StoreElementDataListener l = dataListeners.get(i);
            if (l != null)
                l.onElementRemoved(element);
        }
    }

    void notifyDataChanged(int add, List<StoreElement> elements) {
        for (int i = dataListeners.size() - 1; i >= 0; i--) {
            StoreElementDataListener l = dataListeners.get(i);
            if (l != null)
                l.onDataChanged(add, elements);
        }
    }

    /**
     * Starting at 0 makes getIndex report 0, not -1, before any progress arrives.
     */
    void notifyElementAdded(StoreElement e) {
        if (stateListeners == null) {
            return;
        }
        indexMap.put(e, 0);
        for (int i = stateListeners.size() - 1; i >= 0; i--) {
            StoreElementStateListener l = stateListeners.get(i);
            if (l != null)
                l.onElementAdded(e);
        }
    }

    void notifyElementProgress(StoreElement e, int progress) {
        if (stateListeners == null) {
            return;
        }

        indexMap.put(e, progress);
        for (int i = stateListeners.size() - 1; i >= 0; i--) {
            StoreElementStateListener l = stateListeners.get(i);
            if (l != null) {
                l.onElementProgress(e, progress);
            }
        }
    }

    /**
     * Drops the progress entry, then reports the element's current getInfo() through
     * onElementInfoChanged.
     */
    void notifyElementDeleted(StoreElement e) {
        if (stateListeners == null) {
            return;
        }
        indexMap.remove(e);
        for (int i = stateListeners.size() - 1; i >= 0; i--) {
            StoreElementStateListener l = stateListeners.get(i);
            if (l != null)
                l.onElementInfoChanged(e, e.getInfo());
        }
    }

    /**
     * The element's progress entry is cleared before listeners learn of the error state.
     */
    void notifyElementError(StoreElement e, int state) {
        if (stateListeners == null)
            return;
        indexMap.remove(e);
        for (int i = stateListeners.size() - 1; i >= 0; i--) {
            StoreElementStateListener l = stateListeners.get(i);
            if (l != null)
                l.onElementError(e, state);
        }
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice.
     */
    void addSortListener(StoreSortListener listener) {
        sortListeners.add(listener);
    }

    /**
     * Removes only the first matching entry.
     */
    void removeSortListener(StoreSortListener listener) {
        sortListeners.remove(listener);
    }

    void addDataListener(StoreElementDataListener listener) {
        dataListeners.add(listener);
    }

    void removeDataListener(StoreElementDataListener listener) {
        dataListeners.remove(listener);
    }

    void addStateListener(StoreElementStateListener listener) {
        stateListeners.add(listener);
    }

    void removeStateListener(StoreElementStateListener listener) {
        stateListeners.remove(listener);
    }
}
