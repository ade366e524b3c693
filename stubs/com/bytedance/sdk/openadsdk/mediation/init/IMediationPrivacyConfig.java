// Stand-in for Pangle (ByteDance open ad SDK): mediation privacy settings. Not the real SDK.
package com.bytedance.sdk.openadsdk.mediation.init;

public interface IMediationPrivacyConfig {
}
