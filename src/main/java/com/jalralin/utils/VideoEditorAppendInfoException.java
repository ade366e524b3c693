/*
 * A LogException subtype constructed from a message, adding no fields or behaviour.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class VideoEditorAppendInfoException extends LogException {

    public VideoEditorAppendInfoException(String message) {
        super(message);
    }
}
