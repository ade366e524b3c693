package com.jalralin.baseutils;

/**
 * Base of the exceptions the app builds to describe a fault in its logs; most are created for
 * their message and class name only.
 */
public class LogException extends RuntimeException {

    /**
     * Unchecked, so it can be thrown or built anywhere without a throws clause.
     */
    public LogException() {
        super();
    }

    public LogException(String message) {
        super(message);
    }

    public LogException(Throwable cause) {
        super(cause);
    }

    public LogException(String message, Throwable cause) {
        super(message, cause);
    }
}
