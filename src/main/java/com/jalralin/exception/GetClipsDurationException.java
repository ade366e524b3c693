package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the clips duration was asked for a bad clip index.
 */
public class GetClipsDurationException extends LogException {

    public GetClipsDurationException(String message) {
        super(message);
    }
}
