package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when no voice recording task was there.
 */
public class NullAudioRecorderTaskException extends LogException {

    public NullAudioRecorderTaskException(String message) {
        super(message);
    }
}
