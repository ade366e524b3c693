package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when applying a voice recording failed.
 */
public class ApplyRecordExecption extends LogException {

    /**
     * Carries only a message, no cause.
     */
    public ApplyRecordExecption(String message) {
        super(message);
    }
}
