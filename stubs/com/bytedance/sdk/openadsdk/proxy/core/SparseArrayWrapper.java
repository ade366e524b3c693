// Stand-in for Pangle (ByteDance open ad SDK): a request array that starts with the values of a value set. Not the real SDK.
package com.bytedance.sdk.openadsdk.proxy.core;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;

public class SparseArrayWrapper<T> extends SparseArray<T> {
    @SuppressWarnings("unchecked")
    public SparseArrayWrapper(ValueSet values) {
        SparseArray<Object> source = values == null ? null : values.sparseArray();
        if (source != null) {
            for (int i = 0; i < source.size(); i++) {
                put(source.keyAt(i), (T) source.valueAt(i));
            }
        }
    }
}
