package com.jalralin.instashot.videoengine;

import com.jalralin.instashot.AppErrorException;

/**
 * An error of the video engine while encoding or muxing: its code and what went wrong.
 */
public class VideoEngineException extends AppErrorException {

    /**
     * Both the code and the description are handed to AppErrorException.
     */
    public VideoEngineException(int errorCode, String description) {
        super(errorCode, description);
    }

    public String getErrorDesc() {
        return getMessage();
    }
}
