// Stand-in for Pangle (ByteDance open ad SDK): how an ad request is meant. Not the real SDK.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    UNKNOWN,
    PRELOAD,
    LOAD
}
