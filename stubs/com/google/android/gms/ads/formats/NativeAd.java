// Stand-in for AdMob (Google Mobile Ads SDK): a loaded native test ad, its texts and plain colour
// images; a click on its call-to-action view is reported to the loader's AdListener. Not the
// real SDK.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.TestAdServer;

public abstract class NativeAd {
    private final AdListener adListener;
    private boolean destroyed;

    NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public CharSequence getHeadline() {
        return TestAdServer.HEADLINE;
    }

    public CharSequence getBody() {
        return TestAdServer.BODY;
    }

    public CharSequence getCallToAction() {
        return TestAdServer.CALL_TO_ACTION;
    }

    void onClicked() {
        if (!destroyed && adListener != null) {
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public static class Image {
        private final int color;

        Image(int color) {
            this.color = color;
        }

        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }

        public Uri getUri() {
            // Always null here; the SDK's image gives its URL.
            return null;
        }
    }
}
