/*
 * Implements Initializer by turning each call into a SparseArray request for one function.
 * getManager asks that function for a nested function and wraps it in FunctionBridgeManager. init
 * forwards the config together with the context, and isInitSuccess reads back a Boolean. With a
 * null function, getManager returns null, init does nothing and isInitSuccess returns false.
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

public class FunctionInitializer implements Initializer {
    private final Function<SparseArray<Object>,Object> initializerFunction;

    public FunctionInitializer(Function<SparseArray<Object>, Object> initializerFunction) {
        this.initializerFunction = initializerFunction;
    }

    @Override
    public Manager getManager() {
        if (initializerFunction != null) {
            SparseArray<Object> sparseArray = new SparseArray<>();
            // The answer must itself be a Function, because FunctionBridgeManager routes all later
            // manager calls through it.
            ParamHelper.putCall(-999000, sparseArray, -99999987, -99999985, Function.class);
            Object apply = initializerFunction.apply(sparseArray);
            if (apply instanceof Function) {
                Function<SparseArray<Object>,Object> managerFunction = (Function<SparseArray<Object>, Object>) apply;
                return new FunctionBridgeManager(managerFunction);
            }
        }
        return null;
    }

    @Override
    public void init(Context context, ValueSet config) {
        // The request is built on top of config, so config keys travel with the method id, the
        // Void return type and the context; init discards whatever the function returns.
        SparseArray<Object> sparseArray = new SparseArrayWrapper<>(config);
        sparseArray.put(-99999987,-999001);
        sparseArray.put(-99999985,Void.class);
        sparseArray.put(-998000,context);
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
            // The function must answer a Boolean or null. Null counts as not initialised, and any
            // other type fails the cast with ClassCastException.
            if (sucess != null) {
                return (boolean) sucess;
            }
        }
        return false;
    }
}
