/*
 * Returns its argument unchanged and throws NullPointerException, with no message, when it is
 * null.
 */
package com.jalralin.baseutils.utils;

public final class ObjectUtils {
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
