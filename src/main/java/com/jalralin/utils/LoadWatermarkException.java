/*
 * A LogException subtype built from a message string, with no added state.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class LoadWatermarkException extends LogException {
    public LoadWatermarkException(String message) {
        super(message);
    }
}
