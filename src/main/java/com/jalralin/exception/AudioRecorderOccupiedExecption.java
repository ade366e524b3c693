package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the microphone is held by another app.
 */
public class AudioRecorderOccupiedExecption extends LogException {

    /**
     * Carries only a message, no cause.
     */
    public AudioRecorderOccupiedExecption(String message) {
        super(message);
    }
}
