package com.jalralin.instashot.videoengine;

/**
 * Where the video engine writes its log lines.
 */
public interface LogListener {
    /**
     * EngineRegistry sends its messages through log only.
     */
    int debug(String tag, String msg);

    int info(String tag, String msg);

    int log(String tag, String msg);
}
