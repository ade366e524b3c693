// Stand-in for Pangle (ByteDance open ad SDK, bykv bridge protocol): the SDK manager: loaders and bridges by group. Not the real SDK.
package com.bykv.vk.openvk.api.proto;

import android.content.Context;

public interface Manager {
    Loader createLoader(Context context);

    Bridge getBridge(int group);

    ValueSet values();
}
