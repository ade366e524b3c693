// Stand-in for Audience Network (Facebook Audience Network SDK): any ad. Not the real SDK.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
