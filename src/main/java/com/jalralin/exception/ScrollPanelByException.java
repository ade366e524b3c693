package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when scrolling the track panel failed.
 */
public class ScrollPanelByException extends LogException {

    public ScrollPanelByException(String message, Throwable cause) {
        super(message, cause);
    }
}
