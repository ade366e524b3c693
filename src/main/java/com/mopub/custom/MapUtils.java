/*
 * Null-tolerant map lookup that returns the default only when the map is null or the key is
 * absent; a key mapped to null yields null rather than the default.
 */
package com.mopub.custom;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class MapUtils {
    @Nullable
    public static <K, V> V getOrDefault(@Nullable final Map<K, V> map, @NonNull final K key, @Nullable final V defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        V retval = map.get(key);
        return (retval != null || map.containsKey(key)) ? retval : defaultValue;
    }
}
