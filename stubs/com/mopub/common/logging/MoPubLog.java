// Stand-in for MoPub (MoPub SDK): SDK log, written to logcat. Not the real SDK.
package com.mopub.common.logging;

import android.util.Log;

public final class MoPubLog {
    public enum AdLogEvent {
        CUSTOM,
        LOAD_FAILED
    }

    private MoPubLog() {
    }

    public static void log(AdLogEvent event, Object... args) {
        StringBuilder sb = new StringBuilder(event.name());
        for (Object a : args) sb.append(' ').append(a);
        Log.d("MoPub", sb.toString());
    }
}
