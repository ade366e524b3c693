package com.ss.android.vf.vf.m;

import org.json.JSONObject;

/**
 * A downloaded response: where it came from, its body and headers, and where it was saved.
 */
public interface PermissionInfoSource {
    String getUrl();

    JSONObject getJsonBody();

    String getResolvedHost();

    int getStatusCode();

    JSONObject getJsonHeaders();

    Object getTag();

    String getTitle();

    boolean isCacheable();

    boolean isCompleted();

    String getRegion();

    String getChecksum();

    String getContentType();

    String getApiVersion();

    /**
     * The status code and local path are the only values a holder of this interface can change.
     */
    void setStatusCode(int statusCode);

    void setLocalPath(String path);

    String getLocalPath();

    String getDisplayName();
}
