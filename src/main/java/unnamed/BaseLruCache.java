package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A memory cache bounded by the summed sizeOf of its values: the least recently used entries are
 * dropped (and handed to entryRemoved) once a put goes past the maximum.
 */
public abstract class BaseLruCache<K, V> {
    /**
     * Access order: get and put move an entry to the end, so iteration starts at the least
     * recently used entry.
     */
    public final Map<K, V> map = new LinkedHashMap<>(16, 0.75f, true);
    public final AtomicInteger size = new AtomicInteger();
    private final int maxSize;

    public BaseLruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Must give the same number for a value each time, or size drifts from the real total as
     * entries come and go.
     */
    protected abstract int sizeOf(V value);

    protected void entryRemoved(K key, V value) {
    }

    /** Null for a null or unknown key. */
    public synchronized V get(K key) {
        return key == null ? null : map.get(key);
    }

    public synchronized void put(K key, V value) {
        if (key == null || value == null) {
            return;
        }
        // A replaced value's size comes off first so it is not counted twice; it is not handed to
        // entryRemoved.
        V previous = map.put(key, value);
        if (previous != null) {
            size.addAndGet(-sizeOf(previous));
        }
        size.addAndGet(sizeOf(value));
        // The newest entry is kept even when it alone passes maxSize, so a put is never evicted at
        // once.
        while (size.get() > maxSize && map.size() > 1) {
            Map.Entry<K, V> eldest = map.entrySet().iterator().next();
            map.remove(eldest.getKey());
            size.addAndGet(-sizeOf(eldest.getValue()));
            // Called after the entry has left the map and its size was taken off.
            entryRemoved(eldest.getKey(), eldest.getValue());
        }
    }
}
