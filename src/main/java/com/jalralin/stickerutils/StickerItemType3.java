/*
 * Type 3 sticker unit from a group and index, middle argument fixed at -1.
 */
package com.jalralin.stickerutils;

public class StickerItemType3 extends StickerUnit {

    public StickerItemType3(int group, int index) {
        super(group, -1, index);
    }

    @Override
    public int getType() {
        return 3;
    }
}
