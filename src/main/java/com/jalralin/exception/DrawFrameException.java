package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when drawing a preview frame failed.
 */
public class DrawFrameException extends LogException {

    public DrawFrameException(Throwable cause) {
        super(cause);
    }
}
