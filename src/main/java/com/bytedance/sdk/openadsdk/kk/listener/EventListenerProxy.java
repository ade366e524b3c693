/*
 * Adapts a Function<SparseArray<Object>, Object> to EventListener by flattening each event and its
 * Result into a SparseArray request. The event code goes under the method-id key -99999987. The
 * result's code, success flag, message and values each get their own key. A SparseArray answer is
 * wrapped into a ValueSet; any other answer gives null.
 */
package com.bytedance.sdk.openadsdk.kk.listener;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.EventListener;
import com.bykv.vk.openvk.api.proto.Result;
import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.function.Function;

import evrato.ValueSetBuilder;

public class EventListenerProxy implements EventListener {
    private final Function<SparseArray<Object>,Object> listenerFunction;

    public EventListenerProxy(Function<SparseArray<Object>, Object> listenerFunction) {
        this.listenerFunction = listenerFunction;
    }

    @Override
    public ValueSet onEvent(int code, Result result) {
        SparseArray<Object> sparseArray = new SparseArray<>();
        sparseArray.put(-99999987,code);
        // With a null result, only the event code is sent.
        if (result != null) {
            sparseArray.put(-999900,result.code());
            sparseArray.put(-999903,result.isSuccess());
            sparseArray.put(-999901,result.message());
            // Null result values are replaced by an empty SparseArray, so -999902 always holds an
            // array when a result is present.
            SparseArray values = result.values() != null ? result.values().sparseArray(): new SparseArray<>();
            sparseArray.put(-999902,values);
        }
        Object apply = listenerFunction.apply(sparseArray);
        // Null, or an answer of any other type, makes onEvent return null.
        if (apply instanceof SparseArray) {
            SparseArray<Object> resultArray = (SparseArray<Object>) apply;
            ValueSet values = new ValueSetBuilder(resultArray).build();
            return values;
        }
        return null;
    }
}
