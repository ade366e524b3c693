/*
 * MediaItem with an added page count that can be set and read.
 */
package com.zenvafen.filepicker.entity;

public class DocumentItem extends MediaItem {
    private long pageCount;

    public long getPageCount() {
        return pageCount;
    }

    public void setPageCount(long pageCount) {
        this.pageCount = pageCount;
    }
}
