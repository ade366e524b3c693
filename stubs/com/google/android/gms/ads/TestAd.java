// Stand-in for AdMob (Google Mobile Ads SDK): what its full-screen ad types share here: a load
// answered through TestAdServer with a plain test ad when the device has a network, or a network
// error when it does not, and a show that opens the ad at once and closes it after
// TestAdServer.SHOW_MS. Not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

public abstract class TestAd {
    protected final Context context;
    private boolean loaded;

    protected TestAd(Context context) {
        this.context = context.getApplicationContext();
    }

    protected void requestTestAd() {
        final boolean network = TestAdServer.hasNetwork(context);
        TestAdServer.post(new Runnable() {
            @Override
            public void run() {
                if (network) {
                    loaded = true;
                    onTestAdLoaded();
                } else {
                    onTestAdFailed(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        TestAdServer.post(new Runnable() {
            @Override
            public void run() {
                onTestAdOpened();
            }
        });
        // Closes itself after SHOW_MS; the SDK's ad stays until the user closes it.
        TestAdServer.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTestAdClosed();
            }
        }, TestAdServer.SHOW_MS);
    }

    protected void forget() {
        loaded = false;
    }

    protected abstract void onTestAdLoaded();

    protected abstract void onTestAdFailed(int errorCode);

    protected abstract void onTestAdOpened();

    protected abstract void onTestAdClosed();
}
