// Stand-in for MoPub (MoPub SDK): which assets a native ad request asks for. Not the real SDK.
package com.mopub.nativeads;

import java.util.EnumSet;

/**
 * Only the desired assets are kept in this stub, while MoPub's builder also takes keywords and a
 * location.
 */
public class RequestParameters {
    public enum NativeAdAsset {
        TITLE,
        TEXT,
        ICON_IMAGE,
        MAIN_IMAGE,
        CALL_TO_ACTION_TEXT
    }

    private final EnumSet<NativeAdAsset> desiredAssets;

    private RequestParameters(EnumSet<NativeAdAsset> desiredAssets) {
        this.desiredAssets = desiredAssets;
    }

    public EnumSet<NativeAdAsset> getDesiredAssets() {
        return desiredAssets;
    }

    public static class Builder {
        private EnumSet<NativeAdAsset> desiredAssets = EnumSet.allOf(NativeAdAsset.class);

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            desiredAssets = EnumSet.copyOf(assets);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(desiredAssets);
        }
    }
}
