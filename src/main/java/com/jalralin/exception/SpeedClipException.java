package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when changing a clip speed failed.
 */
public class SpeedClipException extends LogException {

    public SpeedClipException(String message) {
        super(message);
    }
}
