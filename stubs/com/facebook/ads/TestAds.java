// Stand-in for Audience Network (Facebook Audience Network SDK): in place of the ad server, a
// request is answered on the main thread with a plain test ad when the device has a network, else
// with a network error. A shown test ad stays for SHOW_MS and then closes. Not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

final class TestAds {
    static final long SHOW_MS = 5000L;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private TestAds() {
    }

    static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void post(Runnable r) {
        handler.post(r);
    }

    static void postDelayed(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }
}
