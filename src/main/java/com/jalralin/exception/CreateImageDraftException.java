package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when creating an image draft failed.
 */
public class CreateImageDraftException extends LogException {

    /**
     * Carries both a message and the failure that caused it.
     */
    public CreateImageDraftException(String message, Throwable cause) {
        super(message, cause);
    }
}
