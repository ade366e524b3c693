/*
 * Extends DocumentItem, so it carries a page count plus a settable bitrate.
 */
package com.zenvafen.filepicker.entity;

public class VideoItem extends DocumentItem {
    private long bitrate;

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }
}
