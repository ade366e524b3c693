// Stand-in for Pangle (ByteDance open ad SDK, bykv bridge protocol): loads ads for one placement group. Not the real SDK.
package com.bykv.vk.openvk.api.proto;

public interface Loader {
}
