package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when creating a video draft failed.
 */
public class CreateVideoDraftException extends LogException {

    /**
     * Carries both a message and the failure that caused it.
     */
    public CreateVideoDraftException(String message, Throwable cause) {
        super(message, cause);
    }
}
