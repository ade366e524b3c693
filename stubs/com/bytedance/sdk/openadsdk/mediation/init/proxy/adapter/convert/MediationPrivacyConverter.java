// Stand-in for Pangle (ByteDance open ad SDK): puts the mediation privacy settings into a bridge value set. Not the real SDK.
package com.bytedance.sdk.openadsdk.mediation.init.proxy.adapter.convert;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

public final class MediationPrivacyConverter {
    private MediationPrivacyConverter() {
    }

    public static SparseArray<Object> fromPrivacyConfig(IMediationPrivacyConfig config) {
        SparseArray<Object> array = new SparseArray<>();
        array.put(0, config);
        return array;
    }
}
