package com.jalralin.graphicproc.exception;

public class ResetItemRatioException extends IllegalStateException {

    public ResetItemRatioException(String message) {
        super(message);
    }
}
