package com.jalralin.instashot.data;

/**
 * A media file found on the device: its path and its media store id.
 */
public class MediaFileInfo {
    private String path;
    private long id;

    /**
     * Path and id are set only here; there are no setters.
     */
    public MediaFileInfo(String path, long id) {
        this.path = path;
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public long getId() {
        return id;
    }
}
