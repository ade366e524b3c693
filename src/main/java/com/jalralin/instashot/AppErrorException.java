package com.jalralin.instashot;

/**
 * An error of the editor with the code that tells the user what went wrong (4096.. for video
 * files, 12288 for images).
 */
public class AppErrorException extends RuntimeException {
    private final int errorCode;

    public AppErrorException(int errorCode) {
        // With no message the code alone names the error, so 4096 gives "error 4096".
        this(errorCode, "error " + errorCode);
    }

    public AppErrorException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
