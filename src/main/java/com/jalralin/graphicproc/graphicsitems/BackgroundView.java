/*
 * Draws the grid background held by the app-wide ItemManager, which every constructor looks up
 * through the application context.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundView extends View {

    private ItemManager itemManager;

    public BackgroundView(Context context) {
        super(context);
        initManager(context);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initManager(context);
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initManager(context);
    }

    private void initManager(Context context) {
        itemManager = ItemManager.getInstance(context.getApplicationContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fetched on every draw, so a replaced background shows without rebinding; it is drawn
        // only when ItemUtils.isBackground accepts it.
        final BackgroundItem bg = itemManager.getGridBackground();
        if (ItemUtils.isBackground(bg)) {
            bg.draw(canvas);
        }
    }
}
