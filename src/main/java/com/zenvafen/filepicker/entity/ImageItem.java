/*
 * MediaItem that also stores an orientation value.
 */
package com.zenvafen.filepicker.entity;

public class ImageItem extends MediaItem {
    private int orientation;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
