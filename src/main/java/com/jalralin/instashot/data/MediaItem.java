/*
 * A mutable bean filled by setters as media store rows are read, then passed to the gallery and
 * audio lists. Its type decides how a row is shown, and its path, type and frame time together
 * identify a thumbnail.
 */
package com.jalralin.instashot.data;

/**
 * One file of the device's media store as the gallery and the audio list show it.
 * Type 101 is the list's header row; 2 an audio file.
 */
public class MediaItem {
    private String path;
    /**
     * Returned by getItemType; set through the constructor or setType.
     */
    private int type;
    private long mediaId;
    private String displayName;
    private long dateAdded;
    private long dateModified;
    private long duration;
    private long frameTime;
    private String album;
    private long albumId;
    private String artist;

    /**
     * Leaves every field at zero or null until the setters fill it.
     */
    public MediaItem() {
    }

    /**
     * Only the path and type are set; ids, dates, duration, frame time and audio tags stay zero or
     * null.
     */
    public MediaItem(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getItemType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** The time of the frame a video's thumbnail shows, in microseconds. */
    public long getFrameTime() {
        return frameTime;
    }

    public void setFrameTime(long frameTime) {
        this.frameTime = frameTime;
    }

    /** Distinguishes thumbnails of one path taken at different times. */
    public String getKeySuffix() {
        // Type and frame time are joined with underscores, so type 1 at frame time 2000000 gives
        // "_1_2000000". Two items with the same path but different frame times get different
        // suffixes.
        return "_" + type + "_" + frameTime;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
