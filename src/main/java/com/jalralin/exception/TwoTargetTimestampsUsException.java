package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when target timestamps were missing.
 */
public class TwoTargetTimestampsUsException extends LogException {

    public TwoTargetTimestampsUsException(String message) {
        super(message);
    }
}
