/*
 * Stand-in for com.ss.android.downloadlib.ei of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls (the dispatcher b sends its work on to).
 */
package com.ss.android.downloadlib;

import android.content.Context;

import com.ss.android.vf.vf.m.vf.vf;
import com.ss.android.vf.vf.s.kk;
import com.ss.android.vf.vf.s.yq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ei {
    private static final ei INSTANCE = new ei();
    private final List<vf> listeners = new CopyOnWriteArrayList<>();

    public static ei vf() {
        return INSTANCE;
    }

    /** Keeps the listener (null is ignored). */
    public void vf(vf listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    // The SDK's download actions are not rebuilt: the stand-in takes them and starts nothing.
    public void vf(Context context, int actionType, com.ss.android.vf.vf.m.qv clickInfo, com.ss.android.vf.vf.m.m config) {
    }

    public void vf(String tag, int actionType) {
    }

    public void vf(String rawUrl, long taskID, int actionType, com.ss.android.vf.vf.m.s permInfo, com.ss.android.vf.vf.m.vf_2 listener) {
    }

    public void vf(String tag, long validityPeriod, int maxSize, com.ss.android.vf.vf.m.s info, com.ss.android.vf.vf.m.vf_2 source, kk reporter) {
    }

    public void vf(String packageName, long timeoutMs, int retries, com.ss.android.vf.vf.m.s needAuth, com.ss.android.vf.vf.m.vf_2 fallback, yq options, kk callback) {
    }

    public void vf(String tag, boolean enable) {
    }
}
