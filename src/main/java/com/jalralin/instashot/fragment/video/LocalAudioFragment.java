/*
 * Lists the device's songs and tracks which row is picked and whether it plays. The presenter
 * sends the list through showFilterItems, the play state through showFilterError and the
 * remembered row through showFilterItem. The fragment keeps these in items, selected and playing,
 * and redraws the inline adapter when they change. A row tap records the row and hands its path to
 * the presenter. Use pauses playback, then posts the path on the event bus.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.data.MediaItem;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.presenter.LocalAudioPresenter;
import com.jalralin.mvp.view.LocalAudioView;
import com.jalralin.utils.EventBusHelper;
import com.welrolin.screenrecorder.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentHelper;
import unnamed.LabelEntry;

/**
 * The device's music, by folder (LocalAudioPresenter): a tap plays or pauses a song, Use puts it
 * on the video at the playhead (a LabelEntry on the event bus, which the editor adds).
 */
public class LocalAudioFragment extends CommonMvpFragment<LocalAudioView, LocalAudioPresenter>
        implements LocalAudioView {

    /**
     * Not looked up in this class, yet used in onViewCreated before super is called, so it must
     * already be bound by then.
     */
    RecyclerView mRecyclerView;
    private final List<MediaItem> items = new ArrayList<>();
    /**
     * Index into items, not into the presenter's list; -1 means no row.
     */
    private int selected = -1;
    /**
     * Only read for the selected row, to tell a playing song from a paused one.
     */
    private boolean playing;

    @Override
    protected LocalAudioPresenter createPresenter(@NonNull LocalAudioView view) {
        return new LocalAudioPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local_audio_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // adapter is a field set at construction, so it already exists here even though it is
        // declared further down.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
    }

    /** Puts the song on the video. */
    static void useAudio(String path) {
        // label carries the song's path and index carries a fixed colour, the same for every song.
        LabelEntry entry = new LabelEntry();
        entry.label = path;
        entry.index = Color.parseColor("#F58826");
        // Sticky, so the event stays on the bus for a subscriber that registers after it was
        // posted.
        EventBusHelper.getInstance().postSticky(entry);
    }

    @Override
    public void showFilterItems(List<MediaItem> list) {
        items.clear();
        // Dropping entries shifts positions: a list of [header, a, b] gives items [a, b], so a
        // sits at 0 here but at 1 in the presenter's list.
        for (MediaItem item : list) {
            // The loader puts a header entry (no path) first.
            if (item.getPath() != null) {
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** 3 while the picked song plays, 2 when paused. */
    @Override
    public void showFilterError(int error) {
        // Any value other than 3 counts as not playing, so 2 and everything else clear the
        // highlight's playing colour.
        playing = error == 3;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showFilterItem(int position) {
        selected = position;
        // -1 (no row) scrolls to the top. No redraw happens here, so the row's highlight shows at
        // the next notifyDataSetChanged.
        mRecyclerView.scrollToPosition(Math.max(position, 0));
    }

    @Override
    public void updateFilterRange(int start, int end) {
        // The range is ignored; the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }

    /** The picked row, kept across a restart. */
    @Override
    public int getFilterCount() {
        return selected;
    }

    public boolean isFragmentAttached(Class<?> cls) {
        // FragmentHelper looks the class up in the host activity, not inside this fragment.
        return FragmentHelper.findFragment(mActivity, cls) != null;
    }

    public void startFragment(Class<?> cls) {
        // Adding only when none is attached keeps repeated taps from stacking copies; this
        // fragment's arguments are passed on.
        if (!isFragmentAttached(cls)) {
            FragmentHelper.addFragment(mActivity, cls, getArguments(), true);
        }
    }

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_audio_layout, parent, false);
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaItem item = items.get(position);
            TextView name = holder.itemView.findViewById(R.id.audio_name);
            name.setText(item.getDisplayName() != null ? item.getDisplayName() : item.getPath());
            boolean current = position == selected;
            // Three fixed colours: picked and playing, picked but paused, and transparent for
            // every other row.
            holder.itemView.setBackgroundColor(current && playing ? 0xFF3F7FBF : current ? 0xFF35506B : 0x00000000);
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time, since the bound position can be stale after
                // the list changes.
                selected = holder.getAdapterPosition();
                // The path comes from the item captured at bind time.
                mPresenter.processSelectedItem(item.getPath());
            });
            holder.itemView.findViewById(R.id.btn_use).setOnClickListener(v -> {
                // Playback pauses first, so the preview song isn't left playing once the path goes
                // to the editor.
                mPresenter.pausePlayback();
                useAudio(item.getPath());
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };
}
