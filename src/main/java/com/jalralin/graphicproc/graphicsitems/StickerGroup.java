/*
 * Sticker items kept as one group: they are drawn and rendered in list order, and the group bounds
 * cover the whole layout. Hit testing also updates which sticker is selected, and the selected
 * index is saved and restored with the rest of the group state.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class StickerGroup extends ItemGroup<StickerItem> {
    private final List<PointF> points = new ArrayList<>();

    public StickerGroup(Context context) {
        super(context);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        boolean result = false;
        for (int i = 0; i < itemList.size(); i++) {
            StickerItem item = itemList.get(i);
            if (item.containsPoint(x, y)) {
                if (result) {
                    itemList.get(selectedIndex).setSelected(false);
                }
                selectedIndex = i;
                item.setSelected(true);
                result = true;
            } else {
                item.setSelected(false);
            }

        }
        return result;
    }

    @Override
    public RectF getBoundsRect() {
        return new RectF(0, 0, layoutWidth, layoutHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        for (StickerItem item : itemList) {
            item.draw(canvas);
        }
        canvas.restore();
    }


    @Override
    public void drawToBitmap(Bitmap bitmap) {
        for (StickerItem item : itemList) {
            item.drawToBitmap(bitmap);
        }
    }


    @Override
    public void saveState() {
        super.saveState();
        stateBundle.putInt("mSelectedItemIndex", selectedIndex);
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // Falls back to index 0 when no index was saved.
        selectedIndex = stateBundle.getInt("mSelectedItemIndex", 0);
    }

}
