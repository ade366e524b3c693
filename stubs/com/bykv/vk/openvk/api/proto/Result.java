// Stand-in for Pangle (ByteDance open ad SDK, bykv bridge protocol): the result an event carries. Not the real SDK.
package com.bykv.vk.openvk.api.proto;

public interface Result {
    int code();

    boolean isSuccess();

    String message();

    ValueSet values();
}
