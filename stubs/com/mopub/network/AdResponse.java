// Stand-in for MoPub (MoPub SDK): an ad response's timing values. Not the real SDK.
package com.mopub.network;

/**
 * This stub holds only the two timing values, while MoPub's response also carries the ad type,
 * tracking URLs and more.
 */
public class AdResponse {
    private final Integer adTimeoutDelayMillis;
    private final Integer refreshTimeMillis;

    private AdResponse(Builder b) {
        adTimeoutDelayMillis = b.adTimeoutDelayMillis;
        refreshTimeMillis = b.refreshTimeMillis;
    }

    public Integer getAdTimeoutMillis() {
        return adTimeoutDelayMillis;
    }

    public Integer getRefreshTimeMillis() {
        return refreshTimeMillis;
    }

    public static class Builder {
        private Integer adTimeoutDelayMillis;
        private Integer refreshTimeMillis;

        public Builder setAdTimeoutDelayMilliseconds(Integer millis) {
            adTimeoutDelayMillis = millis;
            return this;
        }

        public Builder setRefreshTimeMilliseconds(Integer millis) {
            refreshTimeMillis = millis;
            return this;
        }

        public AdResponse build() {
            return new AdResponse(this);
        }
    }
}
