package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when creating the voice recording task failed.
 */
public class CreateAudioRecorderTaskExecption extends LogException {

    /**
     * Carries both a message and the failure that caused it.
     */
    public CreateAudioRecorderTaskExecption(String message, Throwable cause) {
        super(message, cause);
    }
}
