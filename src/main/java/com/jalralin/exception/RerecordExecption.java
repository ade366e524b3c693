package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when restarting a voice recording failed.
 */
public class RerecordExecption extends LogException {

    public RerecordExecption(String message) {
        super(message);
    }
}
