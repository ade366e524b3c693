/*
 * Backs the seek bar's horizontal cell strip. An AsyncListDiffer holds the current CellInfo list,
 * and one CellAdapterDelegate binds every cell and receives the display toggles. Positions along
 * the strip are found by summing the widths of the cells before them. List updates are diffed
 * using the id and content checks at the bottom of the class.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter;

import java.util.List;

public class SeekBarAdapter extends AsyncListDifferDelegationAdapter<CellInfo> {
    /**
     * The only delegate registered. It is kept so the display setters below can still reach it
     * after construction.
     */
    private CellAdapterDelegate delegates;

    public SeekBarAdapter(Context context, CellSourceProvider dp) {
        super(diffCallback);
        delegates = new CellAdapterDelegate(context, dp);
        delegatesManager.addDelegate(delegates);
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type for every position, which matches the single delegate added in
        // the constructor.
        return 0;
    }

    void setShowVolume(boolean show) {
        delegates.setShowVolumePercent(show);
    }

    void setShowPencil(boolean show) {
        delegates.setShowSoundIcon(show);
    }

    void setShowDarken(boolean show) {
        delegates.setDimUnselected(show);
    }

    @Nullable
    public CellInfo getItem(@IntRange(from = 0) int position) {
        // Out-of-range positions, including negative ones, return null instead of throwing.
        CellInfo item = null;
        if (position >= 0 && position < differ.getCurrentList().size()) {
            item = differ.getCurrentList().get(position);
        }
        return item;
    }

    /**
     * Sums the widths of the first count cells, stopping at the list size. For example, widths 40,
     * 60 and 50 with count 2 give 100, and a count of 0 or less gives 0.
     */
    float getItemOffset(int count) {
        List<CellInfo> items = differ.getCurrentList();
        float offset = 0;
        for (int i = 0; i < count && i < items.size(); ++i) {
            offset += items.get(i).width;
        }
        return offset;
    }

    CellInfo getItemAt(int position) {
        List<CellInfo> items = differ.getCurrentList();
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }


    /**
     * Items match by id. Contents match only when path, timestamp, duration and clip index are
     * equal and width, ratio and alpha differ by no more than small tolerances, so slight float
     * drift in layout values does not rebind a cell.
     */
    private static final DiffUtil.ItemCallback<CellInfo> diffCallback = new DiffUtil.ItemCallback<CellInfo>() {
        @Override
        public boolean areItemsTheSame(@NonNull CellInfo oldItem, @NonNull CellInfo newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull CellInfo oldItem, @NonNull CellInfo newItem) {
            return TextUtils.equals(oldItem.path, newItem.path) &&
                    oldItem.timestamp == newItem.timestamp &&
                    oldItem.duration == newItem.duration &&
                    oldItem.clipIndex == newItem.clipIndex &&
                    Math.abs(oldItem.width - newItem.width) <= 0.05f &&
                    Math.abs(oldItem.ratio - newItem.ratio) <= 0.001f &&
                    Math.abs(oldItem.alpha - newItem.alpha) < 0.01f;
        }
    };
}
