/*
 * Binds the animation panel for the selected text or sticker: two horizontal lists of animations,
 * an in-duration slider, a second slider shown only for combos, and two mode buttons. User input
 * goes to VideoAnimationPresenter, which answers through the ItemEditView methods that select list
 * rows, set slider ranges and positions, and drive the ItemView drawn in the activity. The
 * duration labels are always rebuilt from the presenter's conversion of the current slider steps.
 * The lists are filled and the preview started only after super.onViewCreated has run.
 */
package com.jalralin.instashot.fragment.video.animation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.presenter.VideoAnimationPresenter;
import com.jalralin.mvp.presenter.VideoPlayerManager;
import com.jalralin.mvp.view.ItemEditView;
import com.welrolin.screenrecorder.R;

import java.util.List;
import java.util.Locale;

import unnamed.AnimationInfo;
import unnamed.ClipInfo;
import unnamed.FragmentHelper;

/**
 * Animates the selected text or sticker: in and out animations (both, or only in) or one combo
 * animation, with their durations (VideoAnimationPresenter).
 */
public class VideoAnimationFragment extends CommonMvpFragment<ItemEditView, VideoAnimationPresenter>
        implements ItemEditView, SeekBar.OnSeekBarChangeListener {

    private ItemView itemView;
    private AnimationAdapter inAdapter;
    private AnimationAdapter comboAdapter;
    private View durationLayout;
    private SeekBar inSeekBar;
    private SeekBar outSeekBar;
    private TextView inText;
    private TextView outText;

    @Override
    protected VideoAnimationPresenter createPresenter(@NonNull ItemEditView view) {
        return new VideoAnimationPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_animation_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The item view lives in the activity's layout, not this fragment's, and each use of it
        // checks for null.
        itemView = getActivity().findViewById(R.id.item_view);
        durationLayout = view.findViewById(R.id.animation_duration_layout);
        inSeekBar = view.findViewById(R.id.in_duration_seekbar);
        outSeekBar = view.findViewById(R.id.out_duration_seekbar);
        inText = view.findViewById(R.id.in_duration_text);
        outText = view.findViewById(R.id.out_duration_text);
        inSeekBar.setOnSeekBarChangeListener(this);
        outSeekBar.setOnSeekBarChangeListener(this);
        // Each adapter attaches itself to its list in its constructor.
        inAdapter = new AnimationAdapter(view.findViewById(R.id.in_animation_list));
        comboAdapter = new AnimationAdapter(view.findViewById(R.id.combo_animation_list));
        // Mode 0 is in and out animations, mode 1 in only.
        view.findViewById(R.id.animation_in_out_btn).setOnClickListener(v -> mPresenter.setAnimationMode(0));
        view.findViewById(R.id.animation_in_btn).setOnClickListener(v -> mPresenter.setAnimationMode(1));
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        view.findViewById(R.id.btn_apply).setOnClickListener(v ->
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss());
        super.onViewCreated(view, savedInstanceState);
        inAdapter.setItems(mPresenter.getInAnimations());
        // The combo list is filled from getOutAnimations.
        comboAdapter.setItems(mPresenter.getOutAnimations());
        mPresenter.startAnimationPreview();
    }

    public boolean isFragmentAttached(Class<?> cls) {
        return FragmentHelper.findFragment(mActivity, cls) != null;
    }

    public void startFragment(Class<?> cls) {
        // Adds the fragment, passing this fragment's arguments, only when none of that class is
        // present yet, so repeated calls don't stack copies.
        if (!isFragmentAttached(cls)) {
            FragmentHelper.addFragment(mActivity, cls, getArguments(), true);
        }
    }

    @Override
    public void showItem(BaseItem baseItem) {
        if (itemView != null) {
            itemView.setForcedRenderItem(baseItem);
        }
    }

    /** The out (combo pause) slider. */
    @Override
    public void setItemIndex(int index) {
        // The step goes straight to the out slider and both labels are refreshed.
        outSeekBar.setProgress(index);
        showDurations();
    }

    /** Marks the chosen animation in its list. */
    @Override
    public void setItemVisible(int index, boolean combo) {
        // The list not in use gets -1, so at most one row across both lists shows as chosen.
        inAdapter.setSelected(combo ? -1 : index);
        comboAdapter.setSelected(combo ? index : -1);
    }

    /** The in slider: 0..80 for a combo, 0..100 otherwise. */
    @Override
    public void setItemFlag(int progress, boolean combo) {
        // The maximum is set before the progress so the new value is clamped to the right range,
        // e.g. progress 90 fits once the max is back to 100 after a combo.
        inSeekBar.setMax(combo ? 80 : 100);
        inSeekBar.setProgress(progress);
        outSeekBar.setVisibility(combo ? View.VISIBLE : View.GONE);
        outText.setVisibility(combo ? View.VISIBLE : View.GONE);
        showDurations();
    }

    @Override
    public void showItemControls() {
        if (itemView != null) {
            itemView.setIsShowEditBtnEnabled(true);
        }
    }

    @Override
    public void hideItemControls() {
        if (itemView != null) {
            itemView.setIsShowEditBtnEnabled(false);
        }
    }

    @Override
    public void setItemTime(int start, long time) {
        if (itemView != null) {
            itemView.setCurrentTimestampUs(time);
        }
    }

    /** Back to where the player stood before the panel opened. */
    @Override
    public void setItemPosition(long position) {
        // A clip index of -1 seeks on the whole timeline, and the seek is exact.
        VideoPlayerManager.getInstance().seekTo(-1, position, true);
    }

    @Override
    public void refreshItem() {
        if (itemView != null) {
            itemView.invalidate();
        }
    }

    @Override
    public void setItemOptions(boolean change, ClipInfo clipInfo) {
        durationLayout.setVisibility(change ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showItemOptions(ClipInfo clipInfo) {
        showDurations();
    }

    private void showDurations() {
        // Locale.US keeps a dot as the decimal separator, and %.1f rounds to one decimal, so 0.84
        // shows as "0.8 s".
        inText.setText(String.format(Locale.US, "%.1f s", mPresenter.getInDurationSeconds(inSeekBar.getProgress())));
        outText.setText(String.format(Locale.US, "%.1f s", mPresenter.getOutDurationSeconds(outSeekBar.getProgress())));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from setItemFlag and setItemIndex arrive with fromUser false and
        // return here, so they are not sent back to the presenter.
        if (!fromUser) {
            return;
        }
        // Any bar other than the in slider is treated as the out slider.
        if (seekBar == inSeekBar) {
            mPresenter.setInDuration(progress);
        } else {
            mPresenter.setOutDuration(progress);
        }
        showDurations();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** One row of animations by name; a tap applies it. */
    private class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<AnimationInfo> items;
        /**
         * -1 means no row is highlighted.
         */
        private int selected = -1;

        AnimationAdapter(RecyclerView list) {
            list.setLayoutManager(new LinearLayoutManager(list.getContext(), RecyclerView.HORIZONTAL, false));
            list.setAdapter(this);
        }

        void setItems(List<AnimationInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        void setSelected(int selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_animation_layout, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made; the row
            // view itself must be a TextView for the cast in onBindViewHolder.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AnimationInfo info = items.get(position);
            TextView name = (TextView) holder.itemView;
            name.setText(info.animationIcon);
            // The selected row gets an opaque blue background and the others a fully transparent
            // one.
            name.setBackgroundColor(position == selected ? 0xFF3F7FBF : 0x00000000);
            // A tap only tells the presenter; the highlight moves when the presenter calls
            // setItemVisible.
            name.setOnClickListener(v -> mPresenter.onAnimationSelected(info));
        }

        @Override
        public int getItemCount() {
            // Before setItems is called the list shows no rows.
            return items == null ? 0 : items.size();
        }
    }
}
