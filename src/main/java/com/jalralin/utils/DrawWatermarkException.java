/*
 * A LogException subtype built from a message, giving this failure its own type.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class DrawWatermarkException extends LogException {

    public DrawWatermarkException(String message) {
        super(message);
    }
}
