package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when reading the selected uri failed.
 */
public class GetSelectedUriException extends LogException {

    public GetSelectedUriException(String message, Throwable cause) {
        super(message, cause);
    }
}
