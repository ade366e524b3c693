package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when an item had an illegal size or state.
 */
public class ItemIllegalStateException extends LogException {

    public ItemIllegalStateException(String message) {
        super(message);
    }
}
