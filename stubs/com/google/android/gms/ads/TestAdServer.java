// Stand-in for AdMob (Google Mobile Ads SDK): in place of the ad server, a request is answered on
// the main thread with a plain test ad when the device has a network, else with a network error.
// The test ad shows for SHOW_MS and then closes. Not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class TestAdServer {
    public static final long SHOW_MS = 5000L;
    public static final String HEADLINE = "Test Ad";
    public static final String BODY = "A plain test ad from the ad stand-in.";
    public static final String CALL_TO_ACTION = "Install";

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private TestAdServer() {
    }

    public static boolean hasNetwork(Context context) {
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
