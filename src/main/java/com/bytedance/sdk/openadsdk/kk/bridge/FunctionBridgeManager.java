/*
 * Adapts one Function<SparseArray<Object>, Object> to the Bridge and Manager interfaces: each
 * method packs its request into a SparseArray, hands it to that function, and turns the answer
 * into the expected type. call() forwards a ValueSet with the method id and return type added.
 * createLoader, getBridge and values ask the function for a nested function or an array and wrap
 * it in GroupFilter, FunctionBridgeAdapter or a ValueSet. A null function, or an answer of the
 * wrong type, makes each of these methods return null.
 */
package com.bytedance.sdk.openadsdk.kk.bridge;

import android.content.Context;
import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.Loader;
import com.bykv.vk.openvk.api.proto.Manager;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.proxy.core.FunctionBridgeAdapter;
import com.bytedance.sdk.openadsdk.proxy.core.SparseArrayWrapper;
import com.bytedance.sdk.openadsdk.proxy.core.value.ValueSetConverter;

import java.util.function.Function;

import evrato.ParamHelper;
import evrato.ValueSetBuilder;

public class FunctionBridgeManager implements Bridge, Manager {


    private final Function<SparseArray<Object>, Object> bridgeFunction;

    public FunctionBridgeManager(Function<SparseArray<Object>, Object> bridgeFunction) {
        this.bridgeFunction = bridgeFunction;
    }

    @Override
    public <T> T call(int methodId, ValueSet args, Class<T> returnType) {
        if (bridgeFunction != null) {
            // -99999987 holds the method id, -99999985 the expected return type
            SparseArray<Object> sparseArray = new SparseArrayWrapper<Object>(args);
            // The wrapper starts from the caller's args, so the two control keys sit beside the
            // caller's own keys in the same array.
            sparseArray.put(-99999987,methodId);
            sparseArray.put(-99999985,returnType);
            Object apply = bridgeFunction.apply(sparseArray);
            Object converted = ValueSetConverter.convertResult(apply);
            // If the converter gives null, the same request array goes to
            // ValueSetBuilder.defaultInvoker, and its answer is returned instead.
            if (converted != null){
                // The cast is unchecked, so a result that does not match returnType only fails
                // with ClassCastException where the caller uses it.
                return (T) converted;
            }
            return (T) ((ValueSetBuilder.Invoker) ValueSetBuilder.defaultInvoker).apply(sparseArray);
        }
        return null;
    }

    @Override
    public Loader createLoader(Context context) {
        if (bridgeFunction != null) {
            SparseArray<Object> sparseArray = new SparseArray<>();
            // The request is built with ParamHelper.putCall, using the same method-id and
            // return-type keys that call() sets directly, and asks for a Function.
            ParamHelper.putCall(-999800, sparseArray, -99999987, -99999985, Function.class);
            // Unlike getBridge and values, the loader request also carries the context, under
            // -998000.
            sparseArray.put(-998000,context);
            Object factory = bridgeFunction.apply(sparseArray);
            if (factory instanceof Function) {
                Function<SparseArray<Object>,Object> factoryFunction = (Function<SparseArray<Object>, Object>) factory;
                return new GroupFilter(factoryFunction);
            }
        }
        return null;
    }

    @Override
    public Bridge getBridge(int group) {
        if (bridgeFunction != null) {
            SparseArray<Object> sparseArray = new SparseArray<>();
            int methodId = group;
            // Group 1 is sent as method id 999801, and any other group goes out unchanged as the
            // method id; for example, group 5 asks for method 5.
            if(group==1){
                methodId = 999801;
            }
            ParamHelper.putCall(methodId, sparseArray, -99999987, -99999985, Function.class);
            Object factory = bridgeFunction.apply(sparseArray);
            if (factory instanceof Function) {
                Function<SparseArray<Object>,Object> factoryFunction = (Function<SparseArray<Object>, Object>) factory;
                return new FunctionBridgeAdapter(factoryFunction);
            }
        }
        return null;
    }

    @Override
    public ValueSet values() {
        if (bridgeFunction != null) {
            SparseArray<Object> sparseArray = new SparseArray<>();
            ParamHelper.putCall(-99999986, sparseArray, -99999987, -99999985, SparseArray.class);
            Object sparseArrayObj = bridgeFunction.apply(sparseArray);
            // An answer that is not a SparseArray, null included, gives null rather than an empty
            // ValueSet.
            if (sparseArrayObj instanceof SparseArray) {
                SparseArray<Object> paramSparseArray = (SparseArray<Object>) sparseArrayObj;
                return ValueSetConverter.toValueSet(paramSparseArray);
            }
        }
        return null;
    }
}
