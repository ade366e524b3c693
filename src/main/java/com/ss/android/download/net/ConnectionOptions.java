/*
 * Holds the per-connection flags and values for a download request, read through the
 * RequestOptions getters and changed by a few setters. Instances come from the nested Builder,
 * which fills one object field by field and returns that same object from build(), or from direct
 * writes to the public fields. Five flags start true and the rest start at false, zero or null, so
 * an unconfigured object already allows range requests, fallback, caching, reuse and redirects.
 */
package com.ss.android.download.net;

import com.ss.android.api.download.model.RequestOptions;
import com.ss.android.api.download.strategy.Strategy;

import org.json.JSONObject;

public class ConnectionOptions implements RequestOptions {

    /**
     * Starts at 0. It can be changed after building through the setMaxRetry override as well as
     * through the Builder.
     */
    public int maxRetry;

    /**
     * Written only by the Builder or by a direct field write; the class itself has no setter for
     * it.
     */
    public int count;

    public int state;

    public boolean gzip;

    public boolean compressed;

    public boolean persistent;

    /**
     * Can be cleared after building through setSupportsRange, so the value read by isSupportsRange
     * may change during the object's life.
     */
    public boolean supportsRange = true;

    public boolean fallback = true;

    public boolean cacheEnabled = true;

    public boolean reuse = true;

    public boolean redirect = true;

    public boolean aborted;

    /**
     * The Builder has no method for this field, so it stays null unless setStrategy or a direct
     * field write gives it a value.
     */
    public Strategy strategy = null;

    public JSONObject json;

    public Object payload;

    /**
     * No setter in this class or its Builder writes this field, so getBody returns null unless
     * code assigns the public field directly.
     */
    public Object body;

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public boolean isFallback() {
        return fallback;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isReuse() {
        return reuse;
    }

    @Override
    public boolean isSupportsRange() {
        return supportsRange;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    @Override
    public boolean isCompressed() {
        return compressed;
    }

    @Override
    public int getCount() {
        return count;
    }

    public boolean isRedirect() {
        return redirect;
    }

    @Override
    public boolean isGzip() {
        return gzip;
    }

    @Override
    public boolean isPersistentDisabled() {
        return false;
    }

    @Override
    public boolean isAborted() {
        return aborted;
    }

    @Override
    public int getMaxRetry() {
        return maxRetry;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Object getBody() {
        return body;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }

    @Override
    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    @Override
    public void setSupportsRange(boolean supportsRange) {
        this.supportsRange = supportsRange;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    public static final class Builder {

        public ConnectionOptions config;

        /**
         * Each Builder makes its own fresh ConnectionOptions, which keeps the field defaults
         * declared above until a setter overrides them.
         */
        public Builder() {
            config = new ConnectionOptions();
        }

        public Builder setMaxRetry(int maxRetry) {
            config.maxRetry = maxRetry;
            return this;
        }

        public Builder setState(int state) {
            config.state = state;
            return this;
        }

        public Builder setCount(int count) {
            config.count = count;
            return this;
        }

        public Builder setGzip(boolean gzip) {
            config.gzip = gzip;
            return this;
        }

        public Builder setPersistent(boolean persistent) {
            config.persistent = persistent;
            return this;
        }

        public Builder setFallback(boolean fallback) {
            config.fallback = fallback;
            return this;
        }

        public Builder setReuse(boolean reuse) {
            config.reuse = reuse;
            return this;
        }

        public Builder setSupportsRange(boolean supportsRange) {
            config.supportsRange = supportsRange;
            return this;
        }

        public Builder setRedirect(boolean redirect) {
            config.redirect = redirect;
            return this;
        }

        public Builder setCompressed(boolean compressed) {
            config.compressed = compressed;
            return this;
        }

        public Builder setCacheEnabled(boolean enabled) {
            config.cacheEnabled = enabled;
            return this;
        }

        public Builder setJson(JSONObject json) {
            config.json = json;
            return this;
        }

        public Builder setPayload(Object payload) {
            config.payload = payload;
            return this;
        }

        public Builder setAborted(boolean aborted) {
            config.aborted = aborted;
            return this;
        }

        @Deprecated
        public Builder legacySetFlag(boolean flag) {
            return this;
        }

        /**
         * Returns the same object the Builder has been filling, not a copy, so calling setters on
         * this Builder afterwards still changes the returned options.
         */
        public ConnectionOptions build() {
            return config;
        }

    }

}
