/*
 * A sticker panel that shows one pack of animated stickers as a four-column grid and hands
 * downloads and sticker taps to the presenter. The presenter drives the view through the
 * AnimationStickerView callbacks. A download shows its progress on the button, is hidden on
 * success and is re-enabled on error. Whenever a list arrives, the panel replaces its item list,
 * hides the empty view and redraws the grid, and each cell's tap asks the presenter to add that
 * sticker.
 */
package com.jalralin.instashot.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.store.bean.AnimationStickerBean;
import com.welrolin.screenrecorder.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnimationStickerPresenter;
import unnamed.AnimationStickerView;
import unnamed.RecentMediaItem;

/**
 * A pack of animated stickers: downloaded first when its frames are not here yet, then a grid of
 * the pack's stickers; a tap puts one on the picture or video (AnimationStickerPresenter).
 */
public class AnimationStickerPanel extends BaseStickerPanel<AnimationStickerView, AnimationStickerPresenter>
        implements AnimationStickerView {

    /**
     * onViewCreated uses this before calling super, so it must already be bound by then.
     */
    RecyclerView mAnimationRecyclerView;
    private TextView emptyView;
    private Button downloadButton;
    /**
     * The adapter's only data source; it is replaced in full by showStickerList.
     */
    private final List<AnimationStickerBean.ItemsBean> items = new ArrayList<>();

    @Override
    protected AnimationStickerPresenter createPresenter(@NonNull AnimationStickerView view) {
        return new AnimationStickerPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_animation_sticker_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        emptyView = view.findViewById(R.id.animation_sticker_empty);
        downloadButton = view.findViewById(R.id.btn_download_sticker);
        // The download is started with the host activity.
        downloadButton.setOnClickListener(v -> mPresenter.download(getActivity()));
        mAnimationRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mAnimationRecyclerView.setAdapter(adapter);
        // The panel's own views and grid are set up before the base class's setup runs.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getStickerGroupName(int position) {
        // Every position maps to the same pack folder.
        return mPresenter.getFolderName();
    }

    /** Animated stickers are added by the presenter, not as a picture. */
    @Override
    protected RecentMediaItem getStickerInfo(int position) {
        return null;
    }

    @Override
    public android.app.Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showDownloadError() {
        // The download button is shown and re-enabled so the user can retry after
        // setDownloadProgress disabled it.
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setEnabled(true);
    }

    @Override
    public void setDownloadProgress(int progress) {
        // Disabled while downloading; for example, progress 42 shows "42%".
        downloadButton.setEnabled(false);
        downloadButton.setText(progress + "%");
    }

    @Override
    public void showDownloadSuccess() {
        downloadButton.setVisibility(View.GONE);
    }

    @Override
    public void showStickerList(List<AnimationStickerBean.ItemsBean> list, String folderName, boolean fromLocal) {
        // The list is cleared first so a repeated call doesn't duplicate items; the grid is then
        // redrawn in full.
        items.clear();
        items.addAll(list);
        emptyView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyView() {
        // The current items are left as they are; only the empty view is shown.
        emptyView.setVisibility(View.VISIBLE);
    }

    /** The pack is offered for download while its frames are missing. */
    @Override
    public void showStickerFolder(String folderName, int videoLength) {
        downloadButton.setVisibility(mPresenter.needsDownload() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDuration(long duration) {
        // Only moves the timeline when one is attached.
        if (timelineView != null) {
            timelineView.setCurrentTimestampUs(duration);
        }
    }

    /** In the video editor the sticker gets a time on the timeline. */
    @Override
    public boolean isViewReady() {
        return isVideoEdit();
    }

    @Override
    public void setLoading(boolean isLoading) {
        setLoadingIndicator(isLoading);
    }

    @Override
    public void setDownloadIcon(Drawable drawable) {
        downloadButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void setDownloadText(String text) {
        downloadButton.setText(text);
    }

    /**
     * Each cell is a plain TextView 160 pixels tall that shows the sticker's id.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView cell = new TextView(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
            cell.setTextColor(0xFFFFFFFF);
            cell.setBackgroundColor(0xFF35506B);
            return new RecyclerView.ViewHolder(cell) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AnimationStickerBean.ItemsBean item = items.get(position);
            ((TextView) holder.itemView).setText(String.valueOf(item.getId()));
            // The tap captures this position's item and asks the presenter to add it.
            holder.itemView.setOnClickListener(v -> mPresenter.addAnimationSticker(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };
}
