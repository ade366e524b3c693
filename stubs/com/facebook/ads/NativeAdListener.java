// Stand-in for Audience Network (Facebook Audience Network SDK): native ad events. Not the real SDK.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
