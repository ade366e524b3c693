package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when setting up a blank clip failed.
 */
public class BlankClipSetupException extends LogException {

    /**
     * Carries only a message, no cause.
     */
    public BlankClipSetupException(String message) {
        super(message);
    }
}
