// Stand-in for MoPub (MoPub SDK): the user's consent to personalized ads. Not the real SDK.
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES,
    EXPLICIT_NO,
    UNKNOWN
}
