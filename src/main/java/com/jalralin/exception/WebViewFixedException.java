package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when fixing the WebView data folder failed.
 */
public class WebViewFixedException extends LogException {

    public WebViewFixedException(String message, Throwable cause) {
        super(message, cause);
    }
}
