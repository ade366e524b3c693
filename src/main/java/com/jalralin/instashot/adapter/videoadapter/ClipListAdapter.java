/*
 * Backs the clip strip's RecyclerView with one cell per clip, showing the clip's duration, a
 * highlight when selected and a delete button. The adapter keeps its own copy of the clip list, so
 * drag swaps reorder that copy only. A drag callback calls onItemMove for each step and
 * onItemMoved once the move is committed; the commit and drag state changes are passed on to the
 * ItemDragObserver. Selection is a single index that setSelectedPosition moves, refreshing both
 * the old and the new cell.
 */
package com.jalralin.instashot.adapter.videoadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.utils.TimeFormatUtils;
import com.welrolin.screenrecorder.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ItemDragObserver;
import unnamed.ItemMoveListener;

/**
 * The cells of the clip strip: each shows its clip's length and a delete button (tagged with the
 * clip's index under tagID_int); dragging a cell moves it, the observer is told where it ends.
 */
public class ClipListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
    private final Context context;
    private final View.OnClickListener deleteListener;
    private ItemDragObserver dragObserver;
    /**
     * A private copy; moves swap entries in it, never in the list the caller passed.
     */
    private List<MediaClipInfo> clips;
    /**
     * Index of the highlighted cell; it starts at 0, the first clip.
     */
    private int selectedPosition;

    public ClipListAdapter(Context context, List<MediaClipInfo> clips, View.OnClickListener deleteListener,
                           ItemDragObserver dragObserver) {
        this.context = context;
        this.clips = clips == null ? new ArrayList<>() : new ArrayList<>(clips);
        this.deleteListener = deleteListener;
        this.dragObserver = dragObserver;
    }

    public void setDragObserver(ItemDragObserver observer) {
        dragObserver = observer;
    }

    public void setClips(List<MediaClipInfo> clips) {
        // Copied as in the constructor; null gives an empty list.
        this.clips = clips == null ? new ArrayList<>() : new ArrayList<>(clips);
    }

    public void setSelectedPosition(int position) {
        // Both the old and the new cell are rebound so the highlight moves; when they are equal,
        // the same cell is simply refreshed twice.
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Back to the first clip selected. */
    public void reset() {
        setSelectedPosition(0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Cells are built in code: child 0 is the length label and child 1 the delete button, the
        // order onBindViewHolder reads them in.
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView length = new TextView(context);
        length.setTextColor(Color.WHITE);
        TextView delete = new TextView(context);
        delete.setText(R.string.delete);
        delete.setTextColor(Color.WHITE);
        cell.addView(length);
        cell.addView(delete);
        // An anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LinearLayout cell = (LinearLayout) holder.itemView;
        // The selected cell is blue, the others dark grey (opaque ARGB).
        cell.setBackgroundColor(position == selectedPosition ? 0xFF3F7FBF : 0xFF3A3A3A);
        ((TextView) cell.getChildAt(0)).setText(TimeFormatUtils.formatMillisWithDecimal(clips.get(position).getDuration()));
        View delete = cell.getChildAt(1);
        // The delete listener reads the clip index from this tag, which holds the position at bind
        // time.
        delete.setTag(R.id.tagID_int, position);
        delete.setOnClickListener(deleteListener);
    }

    @Override
    public int getItemCount() {
        return clips.size();
    }

    // ---- ItemMoveListener: the drag of DragSwipeCallback

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Out-of-range positions are refused with false, leaving the list unchanged.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= clips.size() || toPosition >= clips.size()) {
            return false;
        }
        // Swaps the two entries; e.g. onItemMove(2, 3) exchanges clips 2 and 3 and animates cell 2
        // into slot 3.
        Collections.swap(clips, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemSwiped(int position) {
    }

    @Override
    public void onDragStateChanged(RecyclerView.ViewHolder holder, int position, int state) {
        if (dragObserver != null) {
            // Drag state changes are passed through unchanged for the observer to react to.
            dragObserver.onItemStateChanged(holder, position, state);
        }
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        if (dragObserver != null) {
            // Passes on the committed move; by this point the per-step swaps above have already
            // reordered this adapter's copy.
            dragObserver.onItemMoveCommitted(fromPosition, toPosition);
        }
    }
}
