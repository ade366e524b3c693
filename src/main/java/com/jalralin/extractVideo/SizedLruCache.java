/*
 * A size-bounded cache that evicts the least recently used entries. The LinkedHashMap is in access
 * order, so get and put move an entry to the end and the first entry is the eldest. put adds the
 * item's sizeOf to an atomic total, then removes entries from the front until the total is at most
 * the limit, reporting each one to entryRemoved. With the default size of 1, a cache of size 3
 * holds three entries.
 */
package com.jalralin.extractVideo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SizedLruCache<T, Y> {

    protected final Map<T, Y> map;
    protected AtomicInteger currentSize = new AtomicInteger(0);
    private final int maxSize;
    private int limit;

    public SizedLruCache(int size) {
        map = Collections.synchronizedMap(new LinkedHashMap<T, Y>(100, 0.75f, true));
        maxSize = size;
        limit = maxSize;
    }

    public Y get(T key) {
        return map.get(key);
    }

    public Y put(T key, Y item) {
        // An item as large as the limit or larger is never stored: it goes to entryRemoved and
        // null is returned. Under the default size of 1, a limit of 1 or less rejects every item.
        if(sizeOf(item) >= limit) {
            entryRemoved(key, item);
            return null;
        }
        final Y result = map.put(key, item);
        if (item != null) {
            currentSize.addAndGet(sizeOf(item));
        }
        // Subtracts the replaced value's size for a replaced key. With the default sizeOf of 1, the
        // total stays unchanged.
        if (result != null) {
            currentSize.addAndGet(-sizeOf(result));
        }
        trimToLimit();
        return result;
    }

    protected void trimToSize(int maxSize) {
        Map.Entry<T, Y> last = null;
        while (currentSize.get() > maxSize) {
            final Set<Map.Entry<T, Y>> entries = map.entrySet();
            last = null;

            // Iterating a synchronizedMap's views requires holding its lock; an empty map with a
            // positive total resets the total to 0 and stops.
            synchronized (map) {
                if (map.isEmpty()) {
                    currentSize.set(0);
                    break;
                }
                try {
                    last = entries.iterator().next();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (last == null) {
                continue;
            }

            final Y value = last.getValue();
            currentSize.addAndGet(-sizeOf(value));
            final T key = last.getKey();
            map.remove(key);
            entryRemoved(key, value);
        }
    }

    private void trimToLimit() {
        trimToSize(limit);
    }

    protected int sizeOf(Y item) {
        return 1;
    }

    protected void entryRemoved(T key, Y item) {

    }
}
