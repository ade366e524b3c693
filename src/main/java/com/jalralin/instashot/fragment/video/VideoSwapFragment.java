/*
 * Lists the project's clips as text cells, keeps a local copy of the list and the selected index,
 * and forwards every action to VideoSwapPresenter. The presenter fills the list through
 * showVideoClips, moves the highlight with setPickerIndex, and sets the volume bar and the delete
 * button. A drag reorders the local list first and then tells the presenter. Panels such as speed
 * are added over the editor through openActivity.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.presenter.VideoSwapPresenter;
import com.jalralin.mvp.view.VideoPickerView;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.MediaUtils;
import com.welrolin.screenrecorder.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The clips of the project in order: tap one to select it, drag it to reorder, then trim,
 * change the speed, duplicate, delete or set the volume of the selected clip.
 */
public class VideoSwapFragment extends VideoBaseFragment<VideoPickerView, VideoSwapPresenter>
        implements VideoPickerView {
    /**
     * The clips as displayed. This list has to stay in the presenter's order, which moveClip keeps
     * in step on every drag.
     */
    private final List<MediaClipInfo> clips = new ArrayList<>();
    private final ClipAdapter adapter = new ClipAdapter();
    /**
     * Position of the highlighted cell; getPickerCount returns it too.
     */
    private int selectedIndex;
    private SeekBar volumeBar;
    private TextView volumeText;
    private View deleteButton;

    @Override
    protected VideoSwapPresenter createPresenter(@NonNull VideoPickerView view) {
        return new VideoSwapPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_swap_layout;
    }

    @Override
    protected boolean isClipsVisibleOnCreate() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.clip_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        // Items can be dragged left and right. The swipe flags are 0, so no swipe is started and
        // onSwiped has nothing to do.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                                  @NonNull RecyclerView.ViewHolder to) {
                moveClip(from.getAdapterPosition(), to.getAdapterPosition());
                // Returning true tells ItemTouchHelper the move was taken, so the dragged view
                // keeps following the new position.
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(list);
        volumeBar = view.findViewById(R.id.seekbar_volume);
        volumeText = view.findViewById(R.id.text_volume);
        deleteButton = view.findViewById(R.id.btn_delete);
        // The views are looked up before super.onViewCreated; the button listeners are set after
        // it.
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_trim).setOnClickListener(v -> presenter.onClickTrim());
        view.findViewById(R.id.btn_speed).setOnClickListener(v -> presenter.onClickSpeed());
        view.findViewById(R.id.btn_duplicate).setOnClickListener(v -> presenter.onClickDuplicate());
        deleteButton.setOnClickListener(v -> presenter.onClickDelete());
        view.findViewById(R.id.btn_mute).setOnClickListener(v -> presenter.toggleMute());
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is a percent, so 75 becomes 0.75f. Only user changes are sent, so
                    // showPickerError setting the bar is not echoed back to the presenter.
                    presenter.setClipVolume(progress / 100f);
                    showVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                presenter.onVolumeTouchDown();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.onVolumeTouchUp();
            }
        });
    }

    /** Drag to reorder: the list and the project move the clip together. */
    public void moveClip(int fromIndex, int toIndex) {
        // Adapter positions can be -1 (NO_POSITION) while a layout is pending. Out-of-range moves
        // are dropped before either the local list or the presenter is touched.
        if (fromIndex < 0 || toIndex < 0 || fromIndex >= clips.size() || toIndex >= clips.size()) {
            return;
        }
        Collections.swap(clips, fromIndex, toIndex);
        adapter.notifyItemMoved(fromIndex, toIndex);
        presenter.moveClip(fromIndex, toIndex);
        // The highlight moves to toIndex, where the dragged clip now sits in the local list.
        setPickerIndex(toIndex);
    }

    private void showVolume(int percent) {
        if (volumeText != null) {
            // Shows the localized volume label followed by the number, for example "<label> 80%".
            volumeText.setText(getString(R.string.editor_volume) + " " + percent + "%");
        }
    }

    @Override
    public void setPickerIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        // Both the previous and the new cell are rebound, so only one of them shows the selected
        // color.
        adapter.notifyItemChanged(old);
        adapter.notifyItemChanged(index);
    }

    /** Delete needs two clips at least. */
    @Override
    public void setPickerLoading(boolean loading) {
        if (deleteButton != null) {
            // The button is enabled exactly when the argument is true, so the presenter passes
            // true when a delete is allowed.
            deleteButton.setEnabled(loading);
        }
    }

    /** Opens the panel of the class (speed, image duration) over the editor. */
    @Override
    public void openActivity(Class<?> cls, Bundle args) {
        // Fragment.instantiate builds the class by name with args. The transaction adds it over
        // bottom_layout, tagged with the class name, and puts it on the back stack so Back removes
        // it. commitAllowingStateLoss commits even after state is saved, at the price that this
        // add can be lost on restore.
        Fragment fragment = Fragment.instantiate(mActivity, cls.getName(), args);
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.bottom_layout, fragment, cls.getName())
                .addToBackStack(cls.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void showVideoClips(List<MediaClipInfo> infoList, int selected) {
        clips.clear();
        // A null list leaves the cells empty instead of failing.
        if (infoList != null) {
            clips.addAll(infoList);
        }
        // The index is stored without a range check; the cell whose position equals it is colored
        // on the next bind.
        selectedIndex = selected;
        adapter.notifyDataSetChanged();
    }

    /** The selected clip's volume, in percent. */
    @Override
    public void showPickerError(int volumePercent) {
        if (volumeBar != null) {
            volumeBar.setProgress(volumePercent);
        }
        showVolume(volumePercent);
    }

    /** The selected clip. */
    @Override
    public int getPickerCount() {
        return selectedIndex;
    }

    @Override
    public void showEmptyView() {
        // Both the empty and the non-empty cases call refreshUi(0).
        refreshUi(0);
    }

    @Override
    public void hideEmptyView() {
        refreshUi(0);
    }

    @Override
    public void showPickerPreview() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hidePickerPreview() {
    }

    private class ClipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell is a plain TextView 72dp wide that fills the list's height; no layout is
            // inflated.
            TextView cell = new TextView(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(
                    MediaUtils.dpToPx(parent.getContext(), 72f), ViewGroup.LayoutParams.MATCH_PARENT));
            cell.setTextColor(Color.WHITE);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView cell = (TextView) holder.itemView;
            MediaClipInfo clip = clips.get(position);
            // Labels count from 1, so position 0 shows the label for clip 1, with the formatted
            // duration on a second line.
            cell.setText(getString(R.string.editor_clip_label, position + 1) + "\n"
                    + TimeFormatUtils.formatMillisWithDecimal(clip.getDuration()));
            // The first color marks the selected cell and the second marks all the others.
            cell.setBackgroundColor(position == selectedIndex ? 0xFF3F7FBF : 0xFF3A3A3A);
            // The position is read from the holder at click time, not from the bound position, so
            // it stays right after drags move the cell.
            cell.setOnClickListener(v -> presenter.logIndexError(selectedIndex, holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return clips.size();
        }
    }
}
