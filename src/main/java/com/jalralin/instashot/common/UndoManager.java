package com.jalralin.instashot.common;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A screen's undo history: the steps recorded so far, dropped when the screen stops.
 */
public class UndoManager {
    private final Deque<Object> steps = new ArrayDeque<>();

    public void release() {
        steps.clear();
    }
}
