/*
 * A BorderItem that paints nothing on screen or into bitmaps, gives null from createBitmap and
 * releases nothing, while keeping all other behavior it inherits from BorderItem.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class Placeholder extends BorderItem {
    public Placeholder(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void drawToBitmap(Bitmap bitmap) {
    }

    @Override
    public Bitmap createBitmap(Matrix matrix, int bitmapWidth, int bitmapHeight) {
        return null;
    }

    @Override
    public void release() {

    }
}
