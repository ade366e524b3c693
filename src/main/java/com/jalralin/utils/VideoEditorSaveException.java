/*
 * A LogException subtype wrapping a cause Throwable, with no further state.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class VideoEditorSaveException extends LogException {

    public VideoEditorSaveException(Throwable cause) {
        super(cause);
    }
}
