// Stand-in for Pangle (ByteDance open ad SDK): mediation settings of the SDK start-up. Not the real SDK.
package com.bytedance.sdk.openadsdk.mediation.init;

public interface IMediationConfig {
}
