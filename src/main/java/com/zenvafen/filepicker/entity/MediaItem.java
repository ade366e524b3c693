/*
 * Describes one media file: its store id, name, path, type, size, duration, folder and bucket,
 * date added and a selection flag. Identity is the path: equals, hashCode and toString all use it,
 * so two instances for the same path are interchangeable in lists and sets.
 */
package com.zenvafen.filepicker.entity;

import android.text.TextUtils;

public class MediaItem {
    private long mediaId;
    private String displayName;
    private long duration;
    private long size;
    private String path;
    private String mimeType;
    private String folderPath;
    private String folderName;
    /**
     * MediaLoaderManager.select changes this in place, so it reflects the latest toggle for items
     * held in the stored lists.
     */
    private boolean selected;
    private long dateAdded;
    private String bucketId;
    private String bucketName;

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof MediaItem))
            return false;

        MediaItem image = (MediaItem) o;
        // Only path counts, and two null paths are equal. The subclass is not checked, so an
        // ImageItem and a VideoItem with the same path are equal.
        return TextUtils.equals(path, image.getPath());
    }

    @Override
    public int hashCode() {
        // Hashes the path string directly, so path must be set before the item goes into a
        // hash-based collection.
        return path.hashCode();
    }

    @Override
    public String toString() {
        // Returns the path, which may be null.
        return path;
    }
}
