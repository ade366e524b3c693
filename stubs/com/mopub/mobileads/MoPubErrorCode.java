// Stand-in for MoPub (MoPub SDK): why an ad did not load or play. Not the real SDK.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    NO_CONNECTION,
    ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR,
    VIDEO_PLAYBACK_ERROR,
    UNSPECIFIED
}
