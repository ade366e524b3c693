package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when transcoding an audio file failed.
 */
public class AudioTranscodingFailedExecption extends LogException {

    /**
     * Carries only a message, no cause.
     */
    public AudioTranscodingFailedExecption(String message) {
        super(message);
    }
}
