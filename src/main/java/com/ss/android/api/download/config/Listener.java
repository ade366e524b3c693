package com.ss.android.api.download.config;

/**
 * Told about the progress of a download.
 */
public interface Listener {
}
