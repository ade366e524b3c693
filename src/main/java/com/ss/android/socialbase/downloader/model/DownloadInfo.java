package com.ss.android.socialbase.downloader.model;

/**
 * State of one download held by the downloader.
 */
public class DownloadInfo {
}
