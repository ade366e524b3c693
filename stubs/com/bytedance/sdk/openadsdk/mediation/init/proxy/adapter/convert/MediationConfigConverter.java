// Stand-in for Pangle (ByteDance open ad SDK): puts the mediation settings into a bridge value set. Not the real SDK.
package com.bytedance.sdk.openadsdk.mediation.init.proxy.adapter.convert;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationConfig;

public final class MediationConfigConverter {
    private MediationConfigConverter() {
    }

    public static SparseArray<Object> fromMediationConfig(IMediationConfig config) {
        SparseArray<Object> array = new SparseArray<>();
        array.put(0, config);
        return array;
    }
}
