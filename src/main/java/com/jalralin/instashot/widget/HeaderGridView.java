package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The sticker grid of a cloud sticker pack.
 */
public class HeaderGridView extends GridView {

    public HeaderGridView(Context context) {
        super(context);
    }

    /**
     * Inflating from a layout XML file calls this constructor.
     */
    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
