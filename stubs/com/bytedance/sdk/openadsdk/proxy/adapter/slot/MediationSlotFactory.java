// Stand-in for Pangle (ByteDance open ad SDK): turns a bridged mediation slot back into its bridge function, which answers the request
// for the slot (method 8260031) with the wrapped IMediationAdSlot. Not the real SDK.
package com.bytedance.sdk.openadsdk.proxy.adapter.slot;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.mediation.ad.proxy.adapter.slot.MediationAdSlotWrapper;

import java.util.function.Function;

public final class MediationSlotFactory {
    private MediationSlotFactory() {
    }

    public static Function<SparseArray<Object>, Object> create(final Object bridged) {
        return new Function<SparseArray<Object>, Object>() {
            @Override
            public Object apply(SparseArray<Object> request) {
                Object method = request.get(-99999987);
                if (bridged instanceof MediationAdSlotWrapper && Integer.valueOf(8260031).equals(method)) {
                    return ((MediationAdSlotWrapper) bridged).getMediationAdSlot();
                }
                return null;
            }
        };
    }
}
