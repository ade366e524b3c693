/*
 * Carries what one download request needs: URLs and fallback hosts, headers, save location, size
 * and time hints, connection limits, a listener and a strategy, plus status flags. It is filled
 * either through the nested Builder, whose build() returns the very instance it changed, or
 * through the setters on the object itself, and is then read through the DialogParams getters.
 * Some interface methods change state after building: markFinished, disableRetry and
 * disableKeepAlive each force one flag. isValid works out its result from baseUrl and headerJson
 * at call time.
 */
package com.ss.android.download.net;

import com.ss.android.api.download.config.DownloadStrategy;
import com.ss.android.api.download.config.Listener;
import com.ss.android.vf.vf.m.DialogParams;
import com.ss.android.api.download.util.HeaderValidator;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RequestParams implements DialogParams {

    public String baseUrl;
    /**
     * Stored by reference, not copied, so later edits to the caller's map show up through
     * getHeaderMap.
     */
    public Map<String, String> headerMap;
    /**
     * Kept as given; isValid passes it to DownloadSetting.obtain on every call.
     */
    public JSONObject headerJson;
    public int timeout;
    /**
     * enabled, keepAlive, retryable and followRedirect start true. Of these, followRedirect has no
     * instance setter and changes only through the Builder or the field.
     */
    public boolean enabled = true;
    public boolean keepAlive = true;
    public boolean retryable = true;
    public boolean followRedirect = true;
    public boolean allowMobile;
    public boolean cached;
    /**
     * Starts false and is switched on by markFinished or by either setFinished. Only setFinished
     * with false turns it back off.
     */
    public boolean finished = false;
    public String userAgent;
    public String savePath;

    /**
     * Defaults to one thread. Among the methods here, only the instance setThreadCount changes it,
     * since the Builder has no setter for it.
     */
    public int threadCount = 1;
    public long expectedSize;
    public Listener listener;
    public String fileName;
    public int priority;
    public long lastModified;
    public long totalBytes;
    public String referer;
    /**
     * Written by setDescription, by withDescription through it, and by the Builder.
     */
    public String description;

    public String ip;
    /**
     * Both lists are kept by reference, so later changes to a passed list remain visible through
     * getIpList or getUrlList.
     */
    public List<String> ipList;
    public String channel;
    public List<String> urlList;
    public String traceId;
    public String sessionId;
    public String packageName;
    /**
     * Defaults to 2 and is a separate value from threadCount, which defaults to 1. Among the
     * methods here, only the Builder sets it.
     */
    public int maxConnections = 2;
    /**
     * Only the Builder sets it; the object has no instance setter for it.
     */
    public DownloadInfo downloadInfo;
    public JSONObject extraJson;
    public String backupUrl;
    public String httpMethod;
    public boolean preload;
    /**
     * Starts true. Like preload and strategy, among the methods here it is writable only through
     * the Builder.
     */
    public boolean useCache = true;
    public String md5;
    public DownloadStrategy strategy;
    @Deprecated
    public boolean legacyFlag;

    /**
     * Returns this, so it can start or join a chain of the other setters that return
     * RequestParams.
     */
    public RequestParams setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getReferer() {
        return referer;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public boolean isAllowMobile() {
        return allowMobile;
    }

    @Override
    public boolean isFollowRedirect() {
        return followRedirect;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    @Override
    public JSONObject getHeaderJson() {
        return headerJson;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public boolean isKeepAlive() {
        return keepAlive;
    }

    // checks the base URL against the settings built from the header JSON
    @Override
    public boolean isValid() {
        // Delegates entirely to HeaderValidator and stores nothing, so each call works out the
        // result again from the current fields.
        return HeaderValidator.check(DownloadSetting.obtain(getHeaderJson()), getBaseUrl());
    }

    @Override
    public boolean isRetryable() {
        return retryable;
    }

    @Override
    public boolean isCached() {
        return cached;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public String getSavePath() {
        return savePath;
    }

    @Override
    public int getThreadCount() {
        return threadCount;
    }

    @Override
    public Listener getListener() {
        return listener;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public void markFinished() {
        // Interface callers can only set the flag here; clearing it again needs
        // setFinished(false).
        finished = true;
    }

    @Override
    public void disableRetry() {
        // Turns retries off for this request from then on; only setRetryable(true) restores them.
        retryable = false;
    }

    @Override
    public void disableKeepAlive() {
        // Same effect as setKeepAlive(false), but reachable through the interface;
        // setKeepAlive(true) reverses it.
        keepAlive = false;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getUrlList() {
        return urlList;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public String getTraceId() {
        return traceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean isUseCache() {
        return useCache;
    }

    @Override
    public JSONObject getExtraJson() {
        return extraJson;
    }

    @Override
    public String getBackupUrl() {
        return backupUrl;
    }

    @Override
    public String getHttpMethod() {
        return httpMethod;
    }

    @Override
    public boolean isPreload() {
        return preload;
    }

    @Override
    public long getExpectedSize() {
        return expectedSize;
    }

    @Override
    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    @Override
    public List<String> getIpList() {
        return ipList;
    }

    @Override
    public boolean isLegacyFlag() {
        return legacyFlag;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    @Override
    public DownloadStrategy getStrategy() {
        return strategy;
    }

    @Override
    public DialogParams withDescription(String description) {
        // Stores the description and returns this same object typed as DialogParams, so
        // interface-only callers can chain without a cast.
        return setDescription(description);
    }

    /**
     * These setters return void, unlike the chainable ones further down, so each must be called as
     * its own statement.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * From here on each setter returns this, which allows calls such as
     * setBaseUrl(url).setTimeout(t).setRetryable(false) on an already built object.
     */
    public RequestParams setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public RequestParams setCached(boolean cached) {
        this.cached = cached;
        return this;
    }

    public RequestParams setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public RequestParams setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public RequestParams setReferer(String referer) {
        this.referer = referer;
        return this;
    }

    public RequestParams setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    public RequestParams setExpectedSize(long expectedSize) {
        this.expectedSize = expectedSize;
        return this;
    }

    public RequestParams setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public RequestParams setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public RequestParams setDescription(String description) {
        this.description = description;
        return this;
    }

    public RequestParams setRetryable(boolean retryable) {
        this.retryable = retryable;
        return this;
    }

    public RequestParams setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public RequestParams setIpList(List<String> ipList) {
        this.ipList = ipList;
        return this;
    }

    public RequestParams setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public RequestParams setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    public RequestParams setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public RequestParams setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public RequestParams setUrlList(List<String> urlList) {
        this.urlList = urlList;
        return this;
    }

    public RequestParams setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap;
        return this;
    }

    public RequestParams setAllowMobile(boolean allowMobile) {
        this.allowMobile = allowMobile;
        return this;
    }

    @Override
    public int getMaxConnections() {
        return maxConnections;
    }

    public static final class Builder {
        /**
         * Public, so callers can reach the instance being built directly; it is the same object
         * build() later returns.
         */
        public RequestParams mRequestParams;

        /**
         * Each Builder starts from a fresh RequestParams that carries the field defaults, for
         * example threadCount 1 and maxConnections 2.
         */
        public Builder() {
            mRequestParams = new RequestParams();
        }

        public Builder setBaseUrl(String baseUrl) {
            mRequestParams.baseUrl = baseUrl;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            mRequestParams.userAgent = userAgent;
            return this;
        }

        public Builder setHeaderMap(Map<String, String> headerMap) {
            mRequestParams.headerMap = headerMap;
            return this;
        }

        public Builder setTimeout(int timeout) {
            mRequestParams.timeout = timeout;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            mRequestParams.enabled = enabled;
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            mRequestParams.keepAlive = keepAlive;
            return this;
        }

        public Builder setReferer(String referer) {
            mRequestParams.referer = referer;
            return this;
        }

        public Builder setExpectedSize(long expectedSize) {
            mRequestParams.expectedSize = expectedSize;
            return this;
        }

        @Deprecated
        public Builder setExpectedSizeLegacy(long expectedSize) {
            // Same effect as setExpectedSize: it forwards the value and returns this Builder.
            return setExpectedSize(expectedSize);
        }

        public Builder setListener(Listener listener) {
            mRequestParams.listener = listener;
            return this;
        }

        public Builder setFileName(String fileName) {
            mRequestParams.fileName = fileName;
            return this;
        }

        public Builder setPriority(int priority) {
            mRequestParams.priority = priority;
            return this;
        }

        public Builder setChannel(String channel) {
            mRequestParams.channel = channel;
            return this;
        }

        public Builder setMd5(String md5) {
            mRequestParams.md5 = md5;
            return this;
        }

        public Builder setDownloadInfo(DownloadInfo downloadInfo) {
            mRequestParams.downloadInfo = downloadInfo;
            return this;
        }

        public Builder setTraceId(String traceId) {
            mRequestParams.traceId = traceId;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            mRequestParams.sessionId = sessionId;
            return this;
        }

        public Builder setPackageName(String packageName) {
            mRequestParams.packageName = packageName;
            return this;
        }

        public Builder setLastModified(long lastModified) {
            mRequestParams.lastModified = lastModified;
            return this;
        }

        public Builder setIp(String ip) {
            mRequestParams.ip = ip;
            return this;
        }

        public Builder setUseCache(boolean useCache) {
            mRequestParams.useCache = useCache;
            return this;
        }

        public Builder setTotalBytes(long totalBytes) {
            mRequestParams.totalBytes = totalBytes;
            return this;
        }

        public Builder setDescription(String description) {
            mRequestParams.description = description;
            return this;
        }

        public Builder setIpList(List<String> ipList) {
            mRequestParams.ipList = ipList;
            return this;
        }

        public Builder setUrlList(List<String> urlList) {
            mRequestParams.urlList = urlList;
            return this;
        }

        public Builder setAllowMobile(boolean allowMobile) {
            mRequestParams.allowMobile = allowMobile;
            return this;
        }

        public Builder setFollowRedirect(boolean followRedirect) {
            mRequestParams.followRedirect = followRedirect;
            return this;
        }

        public Builder setBackupUrl(String backupUrl) {
            mRequestParams.backupUrl = backupUrl;
            return this;
        }

        public Builder setExtraJson(JSONObject extraJson) {
            mRequestParams.extraJson = extraJson;
            return this;
        }

        /**
         * The only method here that writes headerJson, the value isValid reads each time it runs.
         */
        public Builder setHeaderJson(JSONObject headerJson) {
            mRequestParams.headerJson = headerJson;
            return this;
        }

        public Builder setFinished(boolean finished) {
            mRequestParams.finished = finished;
            return this;
        }

        public Builder setRetryable(boolean retryable) {
            mRequestParams.retryable = retryable;
            return this;
        }

        public Builder setHttpMethod(String httpMethod) {
            mRequestParams.httpMethod = httpMethod;
            return this;
        }

        /**
         * The parameter name differs, but this writes the cached field read by isCached.
         */
        public Builder setCached(boolean cacheable) {
            mRequestParams.cached = cacheable;
            return this;
        }

        public Builder setStrategy(DownloadStrategy strategy) {
            mRequestParams.strategy = strategy;
            return this;
        }

        public Builder setSavePath(String savePath) {
            mRequestParams.savePath = savePath;
            return this;
        }

        /**
         * Changes only maxConnections. threadCount keeps its default of 1 because this Builder
         * offers no setter for it.
         */
        public Builder setMaxConnections(int maxConnections) {
            mRequestParams.maxConnections = maxConnections;
            return this;
        }

        public Builder setPreload(boolean preload) {
            mRequestParams.preload = preload;
            return this;
        }

        /**
         * Hands back the object changed so far without copying it, so further calls on this
         * Builder alter the params already returned.
         */
        public RequestParams build() {
            return mRequestParams;
        }

    }
}
