package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the player was initialised while not idle.
 */
public class PlayerInitNotIdleException extends LogException {

    public PlayerInitNotIdleException(String message) {
        super(message);
    }
}
