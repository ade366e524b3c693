/*
 * Keeps up to 100 canonical strings in an access-ordered map, so each intern call returns the
 * String.intern copy. Once a 101st entry is added, the least recently used one is evicted.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StringInternCache extends LinkedHashMap<String, String>
{
    private static final int MAX_ENTRIES = 100;
    private static final float LOAD_FACTOR = .8f;
    public static final StringInternCache INSTANCE = new StringInternCache();

    private StringInternCache()
    {
        super(MAX_ENTRIES, LOAD_FACTOR, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, String> eldest)
    {
        return this.size() > MAX_ENTRIES;
    }

    /**
     * Synchronized because even get reorders an access-ordered map. On a miss the input is
     * interned and stored as both its own key and value.
     */
    public synchronized String intern(String input)
    {
        String result = get(input);
        if (result == null) {
            result = input.intern();
            put(result, result);
        }
        return result;
    }
}
