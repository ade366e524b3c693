// Stand-in for Pangle (ByteDance open ad SDK): mediation settings of one ad request. Not the real SDK.
package com.bytedance.sdk.openadsdk.mediation.ad;

public interface IMediationAdSlot {
}
