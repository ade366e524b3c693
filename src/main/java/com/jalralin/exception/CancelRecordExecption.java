package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when cancelling a voice recording failed.
 */
public class CancelRecordExecption extends LogException {

    /**
     * Carries only a message, no cause.
     */
    public CancelRecordExecption(String message) {
        super(message);
    }
}
