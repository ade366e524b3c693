package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when a video was too short.
 */
public class VideoTooShortException extends LogException {

    public VideoTooShortException(String message) {
        super(message);
    }
}
