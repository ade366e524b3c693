package com.ss.android.api.download.config;

/**
 * How a download is split and scheduled.
 */
public interface DownloadStrategy {
}
