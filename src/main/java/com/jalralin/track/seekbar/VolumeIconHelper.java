/*
 * Updates the volume or edit label and the thumbnail darkening of a timeline RecyclerView's cells
 * in place. Each update first sets the matching flag on the SeekBarAdapter, so cells bound later
 * follow it. It then rewrites the attached child views directly, and finally has the adapter
 * rebind up to five items on each side of the visible range. The adapter is taken from the
 * RecyclerView on first use.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.jalralin.track.utils.OffsetDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class VolumeIconHelper {
    private RecyclerView recyclerView;
    private SeekBarAdapter adapter;
    private OffsetDrawable soundIcon;
    private OffsetDrawable pencilIcon;

    VolumeIconHelper(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        // Both icons are built once and shared by every cell.
        soundIcon = new OffsetDrawable(
                ContextCompat.getDrawable(context, R.drawable.icon_timeline_sound),
                DimensionUtils.dpToPx(context, 2f)
        );
        pencilIcon = new OffsetDrawable(
                ContextCompat.getDrawable(context, R.drawable.icon_timeline_pencil),
                DimensionUtils.dpToPx(context, 2f)
        );
    }

    /**
     * The adapter is cached the first time; the update methods need it to be a SeekBarAdapter by
     * then.
     */
    private void bindAdapter() {
        if (adapter != null) return;
        if (recyclerView.getAdapter() instanceof SeekBarAdapter)
            adapter = (SeekBarAdapter) recyclerView.getAdapter();
    }

    /**
     * Only views currently attached to the RecyclerView; other cells are reached through the
     * rebinds in refreshVisibleItems.
     */
    private List<View> getChildViews() {
        List<View> views = new ArrayList<>();
        for (int index = 0, size = recyclerView.getChildCount(); index < size; index++) {
            views.add(recyclerView.getChildAt(index));
        }
        return views;
    }

    /**
     * Visible items are skipped because they were changed directly. With first 12 and last 20 of
     * 30 items, positions 7 to 11 and 21 to 25 are rebound. With first 0 only the tail side runs,
     * and near the end fewer remain, so last 27 rebinds 28 and 29. This needs a
     * LinearLayoutManager; without a layout manager nothing is rebound.
     */
    private void refreshVisibleItems() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        int range = 5;
        int itemCount = adapter.getItemCount();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int firstCount = range;
        if (first != 0) {
            firstCount = first >= range ? range : first;
            adapter.notifyItemRangeChanged(Math.max(first - range, 0), firstCount);
        }
        if (last != itemCount - 1) {
            int start = Math.min(last + 1, itemCount - 1);
            adapter.notifyItemRangeChanged(start, (itemCount - start) >= range ? firstCount : (itemCount - start));
        }
    }

    void updateVolumeIcons(boolean visible) {
        bindAdapter();
        List<View> views = getChildViews();
        adapter.setShowVolume(visible);
        for (View v : views) {
            TextView imageView = v.findViewById(com.welrolin.screenrecorder.R.id.volume_view);
            // Cells whose label is hidden are left alone.
            if (imageView == null || imageView.getVisibility() != View.VISIBLE) continue;

            int postion = recyclerView.getChildAdapterPosition(v);
            CellInfo info = adapter.getItemAt(postion);
            // A cell with no CellInfo, or any cell while volume is hidden, gets the pencil icon
            // and no text.
            if (info == null || !visible) {
                imageView.setText("");
                imageView.setCompoundDrawablesWithIntrinsicBounds(pencilIcon, null, null, null);
            } else {
                // A volume of 0.8 shows 80%; the cast truncates, so 0.999 shows 99%.
                imageView.setText(String.format(Locale.ENGLISH, "%d", (int) (info.volume * 100)) + "%");
                imageView.setCompoundDrawablesWithIntrinsicBounds(soundIcon, null, null, null);
            }
        }
        refreshVisibleItems();
    }

    /**
     * Does not look at CellInfo: while visible, cells get the pencil with no text; otherwise both
     * icon and text are removed.
     */
    void updateEditIcons(boolean visible) {
        bindAdapter();
        List<View> views = getChildViews();
        adapter.setShowPencil(visible);
        for (View v : views) {
            TextView imageView = v.findViewById(com.welrolin.screenrecorder.R.id.volume_view);
            if (imageView == null || imageView.getVisibility() != View.VISIBLE) continue;

            if (visible) {
                imageView.setText("");
                imageView.setCompoundDrawablesWithIntrinsicBounds(pencilIcon, null, null, null);
            } else {
                imageView.setText("");
                imageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        refreshVisibleItems();
    }

    /**
     * While visible is set, cells with a path get a half-transparent black DARKEN filter. Cells
     * without a path, and every cell when it is cleared, lose the filter.
     */
    void updateThumbnailFilter(boolean visible) {
        bindAdapter();
        List<View> views = getChildViews();
        adapter.setShowDarken(visible);
        for (View v : views) {
            ImageView imageView = v.findViewById(com.welrolin.screenrecorder.R.id.thumbnail_view);
            if (imageView == null) continue;

            int postion = recyclerView.getChildAdapterPosition(v);
            CellInfo info = adapter.getItemAt(postion);
            if (info == null || !visible || info.isPathEmpty()) {
                imageView.setColorFilter(null);
            } else {
                imageView.setColorFilter(Color.argb(128, 0, 0, 0), PorterDuff.Mode.DARKEN);
            }
        }
        refreshVisibleItems();
    }
}
