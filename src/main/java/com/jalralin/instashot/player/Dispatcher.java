package com.jalralin.instashot.player;

/**
 * Runs the player's surface work on the thread that owns the surfaces.
 */
public interface Dispatcher {
    /**
     * Surface and texture work goes through here because it must run on the thread that owns the
     * GL context.
     */
    void dispatch(Runnable task);
}
