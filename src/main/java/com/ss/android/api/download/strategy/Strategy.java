package com.ss.android.api.download.strategy;

/**
 * How a connection is retried or reused.
 */
public interface Strategy {
}
