package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the current clip index was out of range.
 */
public class IllegalCurrentClipIndexException extends LogException {

    public IllegalCurrentClipIndexException(String message) {
        super(message);
    }
}
