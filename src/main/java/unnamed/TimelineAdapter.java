/*
 * Supplies the outer list of track rows, one per row reported by TrackPanelAdapter, where each row
 * holds its own inner RecyclerView. createHolder inflates a row, attaches the shared touch
 * listener and records the inner list. bindHolder gives that inner list a TrackRowAdapter and a
 * TrackItemDecoration for the row index, scrolls it to the panel's position and refreshes it. On
 * rebind the existing adapter and decoration are reused and only their track index changes.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.track.layouts.TrackPanelAdapter;
import com.jalralin.track.utils.ScrollTouchListener;
import com.welrolin.screenrecorder.R;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter {
    private final String tag = "TimelineAdapter";

    /**
     * Fallback scroll value, -1 until set. scrollTo uses it only when the panel's own offset is
     * negative.
     */
    private float scrollOffset = -1;
    private TrackPanelAdapter trackLayout;

    /**
     * createHolder adds every inner list here, and nothing in this class removes them, so the list
     * grows with each new row holder.
     */
    private List<RecyclerView> recyclerViews = new ArrayList<>();
    private ScrollTouchListener touchListener;

    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((XBaseViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TimelineAdapter(Context context, TrackPanelAdapter trackLayout,
                           ScrollTouchListener touchListener) {
        this.context = context;
        this.trackLayout = trackLayout;
        this.touchListener = touchListener;
    }

    public List<RecyclerView> getRecyclerViews() {
        return recyclerViews;
    }

    public void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * Uses the panel's offset normally, or the stored scrollOffset when the panel's offset is
     * negative and a non-negative value has been set. For example, a panel offset of -1 with a
     * scrollOffset of 120 uses 120, while -1 with -1 passes -1 through. The first two returned
     * values become the item position and pixel offset. The inner list's layout manager must be a
     * LinearLayoutManager.
     */
    private void scrollTo(RecyclerView recyclerView, int trackIndex) {
        float zoomLevel = trackLayout.getTrackOffset();
        float[] position = zoomLevel < 0 && scrollOffset >= 0
                ? trackLayout.getRowPositions(trackIndex, scrollOffset)
                : trackLayout.getRowPositions(trackIndex, zoomLevel);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset((int) position[0], (int) position[1]);
    }


    @NonNull
    public XBaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        XBaseViewHolder baseViewHolder = new XBaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.track_row_item_layout, parent, false));
        RecyclerView recyclerView = baseViewHolder.getView(R.id.recycler_line_list);

        // All inner lists share one touch listener instance.
        recyclerView.addOnItemTouchListener(touchListener);
        recyclerViews.add(recyclerView);
        return baseViewHolder;
    }

    public void bindHolder(@NonNull XBaseViewHolder holder, int position) {
        RecyclerView recyclerView = holder.getView(R.id.recycler_line_list);
        TrackRowAdapter trackRowAdapter = (TrackRowAdapter) recyclerView.getAdapter();

        // A recycled row keeps its adapter, so one is created only on the first bind.
        if (trackRowAdapter == null) {
            trackRowAdapter = new TrackRowAdapter(position, trackLayout);
            recyclerView.setAdapter(trackRowAdapter);
        }
        // Only decoration 0 is reused, and it is cast to TrackItemDecoration, so no other
        // decoration type may sit at index 0.
        if (recyclerView.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration itemDecoration = recyclerView.getItemDecorationAt(0);
            if (itemDecoration != null) {
                ((TrackItemDecoration) itemDecoration).setTrackIndex(position);
            }
        } else {
            recyclerView.addItemDecoration(new TrackItemDecoration(position, trackLayout));
        }
        // The row index is stored on the inner list, so it can be read back from the view alone.
        recyclerView.setTag(position);
        scrollTo(recyclerView, position);
        trackRowAdapter.setTrackIndex(position);
        // A full refresh is needed because the new track index can change both the item count and
        // the content.
        trackRowAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return trackLayout.getRowCount();
    }
}
