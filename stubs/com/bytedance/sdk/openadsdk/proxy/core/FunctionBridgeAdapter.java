// Stand-in for Pangle (ByteDance open ad SDK): a bridge served by one function that takes the request as a SparseArray. Not the real SDK.
package com.bytedance.sdk.openadsdk.proxy.core;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.proxy.core.value.ValueSetConverter;

import java.util.function.Function;

public class FunctionBridgeAdapter implements Bridge {
    private final Function<SparseArray<Object>, Object> function;

    public FunctionBridgeAdapter(Function<SparseArray<Object>, Object> function) {
        this.function = function;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T call(int methodId, ValueSet args, Class<T> returnType) {
        SparseArray<Object> request = new SparseArrayWrapper<>(args);
        request.put(-99999987, methodId);
        request.put(-99999985, returnType);
        return (T) ValueSetConverter.convertResult(function.apply(request));
    }

    @Override
    public ValueSet values() {
        return null;
    }
}
