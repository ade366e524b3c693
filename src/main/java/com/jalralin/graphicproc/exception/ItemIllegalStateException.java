package com.jalralin.graphicproc.exception;

public class ItemIllegalStateException extends IllegalStateException {

    public ItemIllegalStateException(String message) {
        super(message);
    }
}
