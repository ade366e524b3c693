package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when applying an image clip duration failed.
 */
public class ApplyImageDurationException extends LogException {

    /**
     * Built only from the failure that caused it, with no message of its own.
     */
    public ApplyImageDurationException(Throwable cause) {
        super(cause);
    }
}
