/*
 * Holds one sound file's path, length in microseconds (as a double) and codec name, all set once
 * in the constructor and only read afterwards, with a toString for logs.
 */
package com.jalralin.instashot.videoengine;

/**
 * A sound file ready to be used: its path, length (microseconds) and codec.
 */
public class RecordInfo {
    private final String path;
    private final double duration;
    private final String codec;

    public RecordInfo(String path, double durationUs, String codec) {
        this.path = path;
        this.duration = durationUs;
        this.codec = codec;
    }

    public String getPath() {
        return path;
    }

    public double getDuration() {
        return duration;
    }

    public String getCodec() {
        return codec;
    }

    @Override
    public String toString() {
        return "RecordInfo{path=" + path + ", duration=" + duration + ", codec=" + codec + "}";
    }
}
