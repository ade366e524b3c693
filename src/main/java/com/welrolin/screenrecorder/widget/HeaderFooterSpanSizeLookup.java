/*
 * Grid span lookup that makes the header and footer of a HeaderFooterAdapter fill a whole row
 * while each item takes one span. For example, with 3 spans the header reports 3 and an item
 * reports 1. The span count is read on every call, so a later change on the layout manager takes
 * effect.
 */
package com.welrolin.screenrecorder.widget;

import androidx.recyclerview.widget.GridLayoutManager;

public class HeaderFooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final HeaderFooterAdapter adapter;
    private final GridLayoutManager layoutManager;

    public HeaderFooterSpanSizeLookup(HeaderFooterAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isHeaderOrFooter = adapter.isHeaderPosition(position)
                || adapter.isFooterPosition(position);

        return isHeaderOrFooter ? layoutManager.getSpanCount() : 1;
    }
}
