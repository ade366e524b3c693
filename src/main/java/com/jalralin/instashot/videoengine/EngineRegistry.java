package com.jalralin.instashot.videoengine;

/**
 * The video engine's process-wide hooks: the log listener its messages go to.
 */
public class EngineRegistry {
    private static LogListener logListener;

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    static void log(String tag, String msg) {
        // Messages go through the listener's log only; with no listener set they are dropped.
        if (logListener != null) {
            logListener.log(tag, msg);
        }
    }
}
