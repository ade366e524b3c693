// Stand-in for vlayout's VirtualLayoutManager (see LayoutHelper): a grid whose rows follow the
// helpers in order, each helper covering its item count: a GridLayoutHelper's items share rows of
// its span count, any other helper's items take whole rows.
package com.alibaba.android.vlayout;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class VirtualLayoutManager extends GridLayoutManager {
    private final List<LayoutHelper> helpers = new ArrayList<>();

    public VirtualLayoutManager(Context context) {
        super(context, 1);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                LayoutHelper helper = findHelper(position);
                if (helper instanceof GridLayoutHelper) {
                    return getSpanCount() / ((GridLayoutHelper) helper).getSpanCount();
                }
                return getSpanCount();
            }
        });
    }

    public void setLayoutHelpers(List<LayoutHelper> layoutHelpers) {
        helpers.clear();
        // Unlike vlayout, where each helper lays out its own items, one span count serves all
        // helpers here: the lcm of grid column counts, so 2 and 3 columns give 6 spans, items
        // spanning 3 or 2.
        int spans = 1;
        if (layoutHelpers != null) {
            helpers.addAll(layoutHelpers);
            for (LayoutHelper helper : helpers) {
                if (helper instanceof GridLayoutHelper) {
                    spans = lcm(spans, ((GridLayoutHelper) helper).getSpanCount());
                }
            }
        }
        setSpanCount(spans);
        getSpanSizeLookup().invalidateSpanIndexCache();
        requestLayout();
    }

    private LayoutHelper findHelper(int position) {
        int start = 0;
        for (LayoutHelper helper : helpers) {
            start += helper.getItemCount();
            if (position < start) {
                return helper;
            }
        }
        return null;
    }

    private static int lcm(int a, int b) {
        int x = a;
        int y = b;
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        return a / x * b;
    }
}
