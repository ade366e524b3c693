// Stand-in for Pangle (ByteDance open ad SDK, bykv bridge protocol): starts the SDK. Not the real SDK.
package com.bykv.vk.openvk.api.proto;

import android.content.Context;

public interface Initializer {
    Manager getManager();

    void init(Context context, ValueSet config);

    boolean isInitSuccess();
}
