package com.cc.promote.utils;

import java.util.Map;

public class ParamUtils {
    /** The map's value for the key, or the default when the map or the value is missing. */
    public static String getString(Map<String, String> map, String key, String defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        String value = map.get(key);
        // A key that is present but maps to null also gets the default.
        return value == null ? defaultValue : value;
    }
}
