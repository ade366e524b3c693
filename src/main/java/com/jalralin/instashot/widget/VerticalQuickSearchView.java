/*
 * A vertical list of category icons built from TwitterStickerHelper's category list, which both
 * the item count and each bound row read. A tap reports the row's current adapter position through
 * the listener. The host calls setSelectedPosition to mark a row, which rebinds the rows so only
 * that one shows the highlight background.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.stickerutils.TwitterStickerHelper;

import unnamed.CategoryInfo;

/**
 * The column of emoji category icons beside the Twitter sticker list: a tap jumps the list to
 * that category, and the category in view is marked.
 */
public class VerticalQuickSearchView extends RecyclerView {

    /**
     * Callbacks to the host; onQuickSearchClick receives the adapter position of the tapped icon.
     */
    public interface OnQuickSearchListener {
        void onQuickSearchClick(int position);

        void onQuickSearchScroll(int position);
    }

    private OnQuickSearchListener listener;
    /**
     * Starts at 0, so the first category is highlighted before any call to setSelectedPosition.
     */
    private int selectedPosition;

    public VerticalQuickSearchView(@NonNull Context context) {
        this(context, null);
    }

    public VerticalQuickSearchView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView icon = new ImageView(parent.getContext());
                // The row height is the parent's width, so each icon fills a square the width of
                // the column.
                icon.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth()));
                return new ViewHolder(icon) {};
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                CategoryInfo category = (CategoryInfo) TwitterStickerHelper.getCategories().get(position);
                ImageView icon = (ImageView) holder.itemView;
                icon.setImageResource(category.getIconResId());
                icon.setBackgroundColor(position == selectedPosition ? 0xFF3F7FBF : 0x00000000);
                icon.setOnClickListener(v -> {
                    if (listener != null) {
                        // The position is read at click time rather than captured at bind time, so
                        // it stays correct after rows move.
                        listener.onQuickSearchClick(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return TwitterStickerHelper.getCategories().size();
            }
        });
    }

    public void setOnQuickSearchListener(OnQuickSearchListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        // Negative positions and repeats are ignored; otherwise every row is rebound so the old
        // highlight clears and the new one shows.
        if (position >= 0 && position != selectedPosition) {
            selectedPosition = position;
            getAdapter().notifyDataSetChanged();
        }
    }
}
