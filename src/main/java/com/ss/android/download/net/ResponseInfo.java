/*
 * Records the outcome of a request: source URL, resolved host, region, status code, content type,
 * checksum, local file path, title, the parsed JSON body and headers, and an opaque tag. Most
 * values are filled through the nested Builder, whose build() returns the instance it has been
 * writing to. After that, only the status code, local path, title, JSON parts, tag and API version
 * can be changed through setters.
 */
package com.ss.android.download.net;

import com.ss.android.vf.vf.m.PermissionInfoSource;

import org.json.JSONObject;

public class ResponseInfo implements PermissionInfoSource {

    public String url;
    public String localPath;
    public String checksum;
    public String title;
    public String displayName;
    public String contentType;
    public String resolvedHost;
    public String region;
    public int statusCode;
    /**
     * Marked transient, so Java serialization leaves it out and a deserialized copy has a null
     * tag.
     */
    public transient Object tag;
    /**
     * completed starts false and cacheable starts true. Both are set only through the Builder;
     * there is no instance setter for either.
     */
    public boolean completed = false;
    public boolean cacheable = true;
    public JSONObject jsonBody;
    public JSONObject jsonHeaders;
    public String apiVersion;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public JSONObject getJsonBody() {
        return jsonBody;
    }

    @Override
    public String getResolvedHost() {
        return resolvedHost;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public JSONObject getJsonHeaders() {
        return jsonHeaders;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isCacheable() {
        return cacheable;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public String getChecksum() {
        return checksum;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public void setStatusCode(int statusCode) {
        // This override and the Builder write the same field, so the last call wins. For example,
        // Builder status 200 followed by setStatusCode(404) leaves 404.
        this.statusCode = statusCode;
    }

    public void setJsonBody(JSONObject jsonBody) {
        this.jsonBody = jsonBody;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setJsonHeaders(JSONObject jsonHeaders) {
        this.jsonHeaders = jsonHeaders;
    }

    public void setTag(Object object) {
        tag = object;
    }

    @Override
    public void setLocalPath(String path) {
        // Overwrites any path the Builder stored, since both write the same field.
        this.localPath = path;
    }

    @Override
    public String getLocalPath() {
        return this.localPath;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public static final class Builder {
        /**
         * Public, so the instance under construction can be changed directly before or after
         * build.
         */
        public ResponseInfo mInfo;

        /**
         * Each Builder writes into its own fresh ResponseInfo, which has completed false and
         * cacheable true until told otherwise.
         */
        public Builder() {
            mInfo = new ResponseInfo();
        }

        public Builder setStatusCode(int statusCode) {
            mInfo.statusCode = statusCode;
            return this;
        }

        public Builder setUrl(String url) {
            mInfo.url = url;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mInfo.displayName = displayName;
            return this;
        }

        public Builder setLocalPath(String path) {
            mInfo.localPath = path;
            return this;
        }

        public Builder setTitle(String title) {
            mInfo.title = title;
            return this;
        }

        public Builder setJsonBody(JSONObject jsonBody) {
            mInfo.jsonBody = jsonBody;
            return this;
        }

        public Builder setTag(Object object) {
            mInfo.tag = object;
            return this;
        }

        public Builder setJsonHeaders(JSONObject jsonHeaders) {
            mInfo.jsonHeaders = jsonHeaders;
            return this;
        }

        public Builder setContentType(String contentType) {
            mInfo.contentType = contentType;
            return this;
        }

        public Builder setResolvedHost(String resolvedHost) {
            mInfo.resolvedHost = resolvedHost;
            return this;
        }

        public Builder setCompleted(boolean completed) {
            mInfo.completed = completed;
            return this;
        }

        public Builder setApiVersion(String apiVersion) {
            mInfo.apiVersion = apiVersion;
            return this;
        }

        public Builder setChecksum(String checksum) {
            mInfo.checksum = checksum;
            return this;
        }

        public Builder setRegion(String region) {
            mInfo.region = region;
            return this;
        }

        public Builder setCacheable(boolean cacheable) {
            mInfo.cacheable = cacheable;
            return this;
        }

        /**
         * Returns the working instance itself. Later Builder calls still change it, because mInfo
         * is never replaced.
         */
        public ResponseInfo build() {
            return mInfo;
        }

        @Deprecated
        public Builder legacySetFlag(boolean flag) {
            return this;
        }

        @Deprecated
        public Builder legacySetSavePath(String savePath) {
            return this;
        }

    }
}
