/*
 * Loading and rendering are reported separately, and onAdRendered passes the finished ad view.
 */
package unnamed;

import android.view.View;

import com.mopub.nativeads.NativeErrorCode;

/**
 * Native ad events; a failure passes the MoPub error code.
 */
public interface NativeAdListener {

    void onAdLoaded();

    void onAdRendered(View adView);

    void onAdFailed(NativeErrorCode errorCode);
}
