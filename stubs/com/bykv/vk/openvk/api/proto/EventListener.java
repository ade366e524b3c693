// Stand-in for Pangle (ByteDance open ad SDK, bykv bridge protocol): receives the SDK's events. Not the real SDK.
package com.bykv.vk.openvk.api.proto;

public interface EventListener {
    ValueSet onEvent(int code, Result result);
}
