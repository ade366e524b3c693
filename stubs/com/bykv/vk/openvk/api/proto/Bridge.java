// Stand-in for Pangle (ByteDance open ad SDK, bykv bridge protocol): a call across the SDK bridge by method id. Not the real SDK.
package com.bykv.vk.openvk.api.proto;

public interface Bridge {
    <T> T call(int methodId, ValueSet args, Class<T> returnType);

    ValueSet values();
}
