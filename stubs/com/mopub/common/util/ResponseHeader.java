// Stand-in for MoPub (MoPub SDK): names of ad response headers. Not the real SDK.
package com.mopub.common.util;

public enum ResponseHeader {
    AD_TIMEOUT("x-ad-timeout-ms"),
    CUSTOM_EVENT_NAME("x-custom-event-class-name");

    private final String key;

    ResponseHeader(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
