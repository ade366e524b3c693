/*
 * A view that shows the shared `ItemManager`'s special translucent item. Every constructor binds
 * it to the application-wide manager, and `onDraw` draws that item only when
 * `ItemUtils.isSpecialItem` accepts it.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SwapOverlapView extends View {
    private ItemManager overlapManager;

    public SwapOverlapView(Context context) {
        super(context);
        this.initManager(context);
    }

    public SwapOverlapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initManager(context);
    }

    public SwapOverlapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initManager(context);
    }

    private void initManager(Context context) {
        // The application context keeps the shared manager from holding this view's context.
        overlapManager = ItemManager.getInstance(context.getApplicationContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TranslucentImageItem translucentImageItem = overlapManager.getSpecialItem();
        // When the check fails, nothing is drawn.
        if (ItemUtils.isSpecialItem(translucentImageItem)) {
            translucentImageItem.draw(canvas);
        }
    }
}
