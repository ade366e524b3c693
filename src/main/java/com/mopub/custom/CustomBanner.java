/*
 * Short-circuits a banner load on Android N and later: the listener gets a no-fill failure, and
 * the true result tells the caller to stop loading.
 */
package com.mopub.custom;

import android.os.Build;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

public class CustomBanner {

    public static boolean skipLoadBannerNOrLater(final CustomEventBanner.CustomEventBannerListener mBannerListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return true;
        }
        return false;
    }
}
