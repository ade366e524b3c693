package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when laying out track children failed.
 */
public class LayoutChildrenException extends LogException {

    public LayoutChildrenException(Throwable cause) {
        super(cause);
    }
}
