package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the current clip index was invalid for a time.
 */
public class GetCurrentClipIndexException extends LogException {

    public GetCurrentClipIndexException(String message) {
        super(message);
    }
}
