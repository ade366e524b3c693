/*
 * A LogException subtype that wraps a cause Throwable and adds nothing else.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class SaveEncodeException extends LogException {
    public SaveEncodeException(Throwable cause) {
        super(cause);
    }
}
