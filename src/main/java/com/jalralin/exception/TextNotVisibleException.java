package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when a text item was completely invisible.
 */
public class TextNotVisibleException extends LogException {

    public TextNotVisibleException(String message) {
        super(message);
    }
}
