// Stand-in for MoPub (MoPub SDK): why a native ad did not load. Not the real SDK.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL,
    CONNECTION_ERROR,
    UNSPECIFIED
}
