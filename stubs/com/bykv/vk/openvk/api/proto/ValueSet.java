// Stand-in for Pangle (ByteDance open ad SDK, bykv bridge protocol): a read-only set of values by int key. Not the real SDK.
package com.bykv.vk.openvk.api.proto;

import android.util.SparseArray;

public interface ValueSet {
    boolean booleanValue(int key);

    int intValue(int key);

    float floatValue(int key);

    double doubleValue(int key);

    String stringValue(int key);

    <T> T objectValue(int key, Class<T> type);

    SparseArray<Object> sparseArray();
}
