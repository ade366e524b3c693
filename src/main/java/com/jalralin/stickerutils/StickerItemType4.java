/*
 * Type 4 sticker unit with all three superclass arguments set to -1.
 */
package com.jalralin.stickerutils;

public class StickerItemType4 extends StickerUnit{

    public StickerItemType4() {
        super(-1, -1, -1);
    }

    @Override
    public int getType() {
        return 4;
    }
}
