package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when a voice recording was too short to keep.
 */
public class AudioRecorderTooShortExecption extends LogException {

    /**
     * Carries only a message, no cause.
     */
    public AudioRecorderTooShortExecption(String message) {
        super(message);
    }
}
