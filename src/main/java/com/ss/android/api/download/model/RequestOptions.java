/*
 * Connection options of a download request. Most are read-only here; only max retry, fallback,
 * range support and state have setters.
 */
package com.ss.android.api.download.model;

import org.json.JSONObject;

/**
 * Connection options of a download request.
 */
public interface RequestOptions {
    int getVersion();

    JSONObject getJson();

    boolean isCacheEnabled();

    boolean isPersistent();

    boolean isFallback();

    int getState();

    boolean isReuse();

    boolean isSupportsRange();

    boolean isCompressed();

    int getCount();

    boolean isGzip();

    boolean isPersistentDisabled();

    boolean isAborted();

    int getMaxRetry();

    Object getPayload();

    /**
     * The first of the four setters; the other options cannot be changed through this interface.
     */
    void setMaxRetry(int maxRetry);

    Object getBody();

    void setFallback(boolean fallback);

    void setSupportsRange(boolean supportsRange);

    void setState(int state);
}
