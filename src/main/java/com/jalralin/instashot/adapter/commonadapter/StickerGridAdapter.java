/*
 * Feeds a grid of sticker images, one ImageView per item, each loaded from the Uri its item gives
 * for this context.
 */
package com.jalralin.instashot.adapter.commonadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import unnamed.RecentMediaItem;

/**
 * The stickers of a cloud sticker pack in its grid, each shown from its picture file.
 */
public class StickerGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<RecentMediaItem> stickers;

    public StickerGridAdapter(Context context, List<RecentMediaItem> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is already an ImageView.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Cells are square at a third of the parent's width, e.g. 900 px gives 300 x 300; before
        // the parent is measured its width is 0 and the cell wraps its content.
        int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setImageURI(stickers.get(position).getUri(context));
        return view;
    }
}
