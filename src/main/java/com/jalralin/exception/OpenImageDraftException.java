package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when opening an image draft failed.
 */
public class OpenImageDraftException extends LogException {

    public OpenImageDraftException(String message, Throwable cause) {
        super(message, cause);
    }
}
