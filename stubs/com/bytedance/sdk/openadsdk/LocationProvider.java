// Stand-in for Pangle (ByteDance open ad SDK): a location the app lends the SDK. Not the real SDK.
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
    double getLatitude();

    double getLongitude();
}
