package com.bytedance.sdk.openadsdk.kk.bridge;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.Loader;

import java.util.function.Function;

/**
 * The ad loader of one placement group, served by the bridge function the SDK handed back.
 */
public class GroupFilter implements Loader {
    /**
     * The SDK's bridge function. It takes values in a sparse array keyed by int and returns one
     * object.
     */
    private final Function<SparseArray<Object>, Object> loaderFunction;

    public GroupFilter(Function<SparseArray<Object>, Object> loaderFunction) {
        this.loaderFunction = loaderFunction;
    }
}
