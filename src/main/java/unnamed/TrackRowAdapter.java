/*
 * Adapter for the items of a single track row. It holds only a track index and forwards count,
 * view type, creation and binding to TrackPanelAdapter with that index, so one panel object serves
 * every row. TimelineAdapter changes the index through setTrackIndex on rebind and then calls a
 * full refresh.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.track.layouts.TrackPanelAdapter;

class TrackRowAdapter extends RecyclerView.Adapter {
    private int trackIndex;
    private TrackPanelAdapter trackLayout;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((XBaseViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    TrackRowAdapter(int trackId, TrackPanelAdapter trackLayout) {
        this.trackIndex = trackId;
        this.trackLayout = trackLayout;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    @NonNull
    public XBaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return trackLayout.createViewHolder(parent, viewType);
    }

    public void bindHolder(@NonNull XBaseViewHolder holder, int position) {
        trackLayout.bindViewHolder(holder, trackIndex, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the panel's getDefaultOffset for this track and position, and
        // createHolder receives it back as viewType.
        return trackLayout.getDefaultOffset(trackIndex, position);
    }

    @Override
    public int getItemCount() {
        return trackLayout.getRowSize(trackIndex);
    }
}
