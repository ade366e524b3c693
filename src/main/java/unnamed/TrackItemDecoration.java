/*
 * Sets the spacing around each item of one track row by passing the row's track index and the
 * item's adapter position to TrackPanelAdapter.fillBounds. The track index can be changed, so
 * TimelineAdapter can reuse one decoration when a row is rebound to another track.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.track.layouts.TrackPanelAdapter;

class TrackItemDecoration extends RecyclerView.ItemDecoration {
    private int trackIndex;
    private TrackPanelAdapter trackLayout;

    TrackItemDecoration(int trackIndex, TrackPanelAdapter trackLayout) {
        this.trackIndex = trackIndex;
        this.trackLayout = trackLayout;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        if (null != trackLayout)
            trackLayout.fillBounds(outRect, trackIndex, position);

    }
}
