/*
 * Routes Initializer calls through one function that takes a SparseArray request, using the same
 * method ids and keys as FunctionInitializer in this package. getManager wraps the returned nested
 * function in FunctionBridgeManager. init sends the config and context and ignores the answer.
 * isInitSuccess maps a null answer, or a null function, to false.
 */
package com.bytedance.sdk.openadsdk.kk.bridge;

import android.content.Context;
import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.Initializer;
import com.bykv.vk.openvk.api.proto.Manager;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.proxy.core.SparseArrayWrapper;

import java.util.function.Function;

import evrato.ParamHelper;

public class SdkInitializer implements Initializer {
    private final Function<SparseArray<Object>,Object> initializerFunction;
    public SdkInitializer(Function<SparseArray<Object>, Object> init) {
        this.initializerFunction = init;
    }

    @Override
    public Manager getManager() {
        if (initializerFunction != null) {
            SparseArray<Object> sparseArray = new SparseArray<>();
            ParamHelper.putCall(-999000, sparseArray, -99999987, -99999985, Function.class);
            Object apply = initializerFunction.apply(sparseArray);
            // Any other answer, null included, leaves getManager returning null, so callers must
            // handle a missing manager.
            if (apply instanceof Function) {
                Function<SparseArray<Object>,Object> managerFunction = (Function<SparseArray<Object>, Object>) apply;
                return new FunctionBridgeManager(managerFunction);
            }
        }
        return null;
    }

    @Override
    public void init(Context context, ValueSet config) {
        // Config keys are copied into the request, and the method id, the Void return type and the
        // context under -998000 are added next to them.
        SparseArray<Object> sparseArray = new SparseArrayWrapper<>(config);
        sparseArray.put(-99999987,-999001);
        sparseArray.put(-99999985,Void.class);
        sparseArray.put(-998000,context);
        //注意：只需要执行就行了，无需关心返回值
        if (initializerFunction != null) {
            initializerFunction.apply(sparseArray);
        }
    }

    @Override
    public boolean isInitSuccess() {
        if (initializerFunction != null) {
            SparseArray<Object> sparseArray = new SparseArray<>();
            sparseArray.put(-99999987,-999002);
            sparseArray.put(-99999985,boolean.class);
            Object sucess = initializerFunction.apply(sparseArray);
            // The answer must be a Boolean or null; any other type fails the cast with
            // ClassCastException.
            if (sucess != null) {
                return (boolean) sucess;
            }
        }
        return false;
    }
}
