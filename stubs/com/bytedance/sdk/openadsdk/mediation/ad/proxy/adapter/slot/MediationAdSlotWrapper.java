// Stand-in for Pangle (ByteDance open ad SDK): carries a mediation ad slot across the bridge. Not the real SDK.
package com.bytedance.sdk.openadsdk.mediation.ad.proxy.adapter.slot;

import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot;

public class MediationAdSlotWrapper {
    private final IMediationAdSlot slot;

    public MediationAdSlotWrapper(IMediationAdSlot slot) {
        this.slot = slot;
    }

    public IMediationAdSlot getMediationAdSlot() {
        return slot;
    }
}
