/*
 * Describes one download request: the source addresses (base URL, backup URL, URL and IP lists),
 * headers as a map and as JSON, the save path and file name, thread count, timeout, priority, and
 * the listener and strategy that go with it.
 */
package com.ss.android.vf.vf.m;

import com.ss.android.api.download.config.DownloadStrategy;
import com.ss.android.api.download.config.Listener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Parameters of one download request: where from, where to, how, and its listener.
 */
public interface DialogParams {
    boolean isEnabled();

    String getReferer();

    String getUserAgent();

    boolean isAllowMobile();

    boolean isFollowRedirect();

    String getBaseUrl();

    Map<String, String> getHeaderMap();

    JSONObject getHeaderJson();

    int getTimeout();

    boolean isKeepAlive();

    boolean isValid();

    boolean isRetryable();

    boolean isCached();

    boolean isFinished();

    String getSavePath();

    int getThreadCount();

    Listener getListener();

    String getFileName();

    int getPriority();

    long getLastModified();

    long getTotalBytes();

    /**
     * markFinished, disableRetry and disableKeepAlive only switch state one way; nothing in this
     * interface turns them back.
     */
    void markFinished();

    void disableRetry();

    void disableKeepAlive();

    String getDescription();

    /**
     * A list of URLs alongside the single base and backup URLs.
     */
    List<String> getUrlList();

    String getIp();

    String getChannel();

    String getTraceId();

    String getPackageName();

    boolean isUseCache();

    JSONObject getExtraJson();

    String getBackupUrl();

    String getHttpMethod();

    boolean isPreload();

    long getExpectedSize();

    DownloadInfo getDownloadInfo();

    List<String> getIpList();

    boolean isLegacyFlag();

    String getMd5();

    DownloadStrategy getStrategy();

    /**
     * Returns a DialogParams rather than void, so the call can be chained.
     */
    DialogParams withDescription(String description);

    int getMaxConnections();
}
