package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the render size was illegal.
 */
public class RenderSizeIllegalException extends LogException {

    public RenderSizeIllegalException(String message) {
        super(message);
    }
}
