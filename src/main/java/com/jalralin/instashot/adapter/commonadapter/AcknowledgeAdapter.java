/*
 * Lists credit entries, showing each one's name and url in one fixed row layout. Its data comes
 * from AcknowledgeItem.getCredits at construction, not from setData.
 */
package com.jalralin.instashot.adapter.commonadapter;

import android.content.Context;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.welrolin.screenrecorder.R;

import unnamed.AcknowledgeItem;

public class AcknowledgeAdapter extends XBaseAdapter<AcknowledgeItem> {

    public AcknowledgeAdapter(Context context) {
        super(context);
        // Assigned after super(context), which leaves the list empty.
        mData = AcknowledgeItem.getCredits();
    }

    @Override
    protected void convert(XBaseViewHolder helper, AcknowledgeItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(XBaseViewHolder helper, AcknowledgeItem item) {
        helper.setCharText(R.id.titleTextView, item.name)
                .setCharText(R.id.urlTextView, item.url);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        // Every view type uses the same row layout.
        return R.layout.item_acknowledge_layout;
    }
}
