// Stand-in for Pangle (ByteDance open ad SDK): turns bridge answers into value sets. Not the real SDK.
package com.bytedance.sdk.openadsdk.proxy.core.value;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;

import evrato.ValueSetBuilder;

public final class ValueSetConverter {
    private ValueSetConverter() {
    }

    @SuppressWarnings("unchecked")
    public static Object convertResult(Object result) {
        if (result instanceof SparseArray) {
            return toValueSet((SparseArray<Object>) result);
        }
        return result;
    }

    public static ValueSet toValueSet(SparseArray<Object> array) {
        return new ValueSetBuilder(array).build();
    }
}
