package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when opening a video draft failed.
 */
public class OpenVideoDraftException extends LogException {

    public OpenVideoDraftException(String message, Throwable cause) {
        super(message, cause);
    }
}
