// Stand-in for MoPub (MoPub SDK): reads a header out of a JSON response. Not the real SDK.
package com.mopub.network;

import com.mopub.common.util.ResponseHeader;

import org.json.JSONObject;

public final class HeaderUtils {
    private HeaderUtils() {
    }

    public static String extractHeader(JSONObject headers, ResponseHeader header) {
        if (headers == null) return "";
        return headers.optString(header.getKey(), "");
    }
}
