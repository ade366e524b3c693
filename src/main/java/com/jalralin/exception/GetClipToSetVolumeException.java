package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when no clip was found to set the volume of.
 */
public class GetClipToSetVolumeException extends LogException {

    public GetClipToSetVolumeException(String message) {
        super(message);
    }
}
