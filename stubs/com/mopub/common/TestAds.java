// Stand-in for MoPub (MoPub SDK): in place of the ad server, a request is answered on the main
// thread with a plain test ad when the device has a network, else with a connection error. A
// shown full-screen test ad stays for SHOW_MS and then closes. Not the real SDK.
package com.mopub.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class TestAds {
    public static final long SHOW_MS = 5000L;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Context appContext;

    private TestAds() {
    }

    public static void setContext(Context context) {
        if (context != null) appContext = context.getApplicationContext();
    }

    public static boolean hasNetwork(Context context) {
        if (context == null) context = appContext;
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void post(Runnable r) {
        handler.post(r);
    }

    public static void postDelayed(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }
}
